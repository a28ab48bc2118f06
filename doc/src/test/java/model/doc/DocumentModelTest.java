/*
 * JUnit 4 tests that load TEXT into a fresh DefaultStyledDocument before each test. They install a
 * global holder listener that records events as strings, and clear the events after loading so
 * only a test's own events are seen. They cover loading, suggestions, replacing one or all
 * instances with undo and redo, marking as correct, learning a replacement, XML output, holder
 * events and refused edits.
 */
package model.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.undo.CannotUndoException;

import org.junit.Before;
import org.junit.Test;

import model.Globals;
import model.SuggestedReplacement;
import model.lookup.ReplacementWord;
import model.lookup.WordUtilities;

public class DocumentModelTest {
	/**
	 * Holds three capitalizations of one variant, a tag pair, three decimal references and an
	 * &amp;, so a single load exercises words, tags and entities.
	 */
	static final String TEXT = "Vertue is onely good, vertue and VERTUE.\n<p>m&#233;&#233;&#233;d &amp; doe</p>";
	final List<String> events = new ArrayList<String>();
	DocumentModel model;

	@Before
	public void load() throws Exception {
		Globals.getInstance().setGlobalHolderChangeListener(new HolderChangeListener() {
			public void instanceAboutToChange(Instance instance, int type) {
				events.add("aboutToChange " + instance + " " + type);
			}

			public void instanceChanged(Instance instance, int type) {
				events.add("changed " + instance + " " + type);
			}

			public void holderFilled(InstanceHolder<? extends Instance> holder, Instance instance, int type) {
				events.add("filled " + instance + " " + type);
			}

			public void holderEmptied(InstanceHolder<? extends Instance> holder, Instance instance, int type) {
				events.add("emptied " + instance + " " + type);
			}

			// listChanged is not recorded, so events only lists the other four kinds.
			public void listChanged(InstanceHolder<? extends Instance> holder, int type) {
			}
		});
		model = new DocumentModel(new DefaultStyledDocument(), TEXT);
		// Cleared so that anything fired while loading does not count toward a test's expected
		// events.
		events.clear();
	}

	String text() throws Exception {
		return model.getDoc().getText(0, model.getDoc().getLength());
	}

	VariantInstance variant(String word) throws Exception {
		// Looks up the first occurrence of word in the shown text, where references are already
		// decoded.
		return model.getVariantInstanceAt(text().indexOf(word));
	}

	static SuggestedReplacement rep(String oldWord, String replacement) {
		SuggestedReplacement rep = new SuggestedReplacement(oldWord);
		// Method "User" rather than "KV", so isKV starts false.
		rep.setReplacementWord("User", new ReplacementWord(replacement));
		return rep;
	}

	List<String> suggestions(WordHolder wh, int max) {
		model.findReplacementsForWord(wh, max);
		List<String> found = new ArrayList<String>();
		for (SuggestedReplacement rep : wh.getReplacements()) {
			// " KV" marks a suggestion found in the known-variants list.
			found.add(rep.getReplacementString() + (rep.isKV() ? " KV" : ""));
		}
		return found;
	}

	@Test
	public void loadsWordsTagsAndEntities() throws Exception {
		// Tags stay as written, while the references show as é and &.
		assertEquals("Vertue is onely good, vertue and VERTUE.\n<p>méééd & doe</p>", text());
		VariantInstance vertue = variant("Vertue");
		assertEquals(0, vertue.getStartOffset());
		assertEquals(WordUtilities.INITIAL_CAPITAL, vertue.getCapitalization());
		assertEquals(3, vertue.getHolder().getAsVariant().size());
		assertEquals(52, vertue.getHolder().getAsVariant().getCapitalization());
		assertEquals("méééd", variant("méééd").getOriginal());
		// "good" is a dictionary word, so it became a correct instance and no variant is found
		// there.
		assertNull(variant("good"));
		// The offset of "p>" lies inside a tag, which is never a word.
		assertNull(variant("p>"));
	}

	@Test
	public void suggestsKnownVariantsFirstThenCloseWords() throws Exception {
		WordHolder wh = variant("Vertue").getHolder();
		List<String> found = suggestions(wh, 25);
		assertEquals("virtue KV", found.get(0));
		assertFalse(found.subList(1, found.size()).toString().contains("KV"));
		// With max 1 only the known variant is left.
		assertEquals(1, suggestions(wh, 1).size());
		SuggestedReplacement virtue = wh.getReplacements().iterator().next();
		virtue.setCapitalization(WordUtilities.INITIAL_CAPITAL);
		assertEquals("Virtue", virtue.getReplacementString());
		// Traced through findReplacements: "good" and "goods" are at distance 1 in alphabetical
		// order, then "code" at 2.
		assertEquals(Arrays.asList("good", "goods", "code"), suggestions(new WordHolder("goode"), 3));
	}

	@Test
	public void normalisesFirstWordAndUndoesIt() throws Exception {
		VariantInstance vertue = variant("Vertue");
		WordHolder wh = vertue.getHolder();
		ReplaceFInstanceEdit<VariantInstance> edit = new ReplaceFInstanceEdit<VariantInstance>(vertue, rep("vertue", "virtue"),
				model.getDoc(), true, false, false);
		edit.execute();
		// The replacement takes the instance's initial capital, so "vertue" becomes "Virtue".
		assertTrue(text().startsWith("Virtue is onely good, vertue "));
		assertFalse(wh.getAsVariant().contains(vertue));
		assertEquals("Virtue", wh.getAsReplaced().get(0).firstInstance().getDisplayString());
		edit.undo();
		assertFalse(edit.canUndo());
		// After undo the XML equals the input, so the text, tag and references were all restored.
		assertEquals(TEXT, model.getXML());
		assertTrue(wh.getAsVariant().contains(vertue));
		assertTrue(wh.getAsReplaced().isEmpty());
		// "Vertue is onely good, " is 22 characters, so the second occurrence is back at its
		// loaded offset.
		assertEquals(22, variant("vertue ").getStartOffset());
		edit.redo();
		assertTrue(text().startsWith("Virtue is onely good, vertue "));
		assertEquals(0, wh.getAsReplaced().get(0).firstInstance().getStartOffset());
		ReplaceFInstanceEdit<VariantInstance> holdersOnly = new ReplaceFInstanceEdit<VariantInstance>(variant("onely"),
				rep("onely", "only"), model.getDoc(), false, false, false);
		holdersOnly.execute();
		// This edit was built with false as its first flag; after execute and undo the text still
		// reads "onely".
		holdersOnly.undo();
		assertTrue(text().startsWith("Virtue is onely good, vertue "));
	}

	@Test
	public void normalisesAllInstancesInTheirCapitalization() throws Exception {
		WordHolder wh = variant("Vertue").getHolder();
		ReplaceAllFInstancesEdit<VariantInstance> edit = new ReplaceAllFInstancesEdit<VariantInstance>(wh, new VariantInstance(),
				rep("vertue", "virtue"), model.getDoc(), true, false, false);
		edit.execute();
		// Each instance keeps its own capitalization: Virtue, virtue and VIRTUE.
		assertTrue(text().startsWith("Virtue is onely good, virtue and VIRTUE."));
		assertTrue(wh.getAsVariant().isEmpty());
		edit.undo();
		assertFalse(edit.canUndo());
		assertEquals(TEXT, model.getXML());
		assertEquals(3, wh.getAsVariant().size());
		edit.redo();
		assertTrue(text().startsWith("Virtue is onely good, virtue and VIRTUE."));
	}

	@Test
	public void marksOneAndAllAsCorrect() throws Exception {
		VariantInstance vertue = variant("VERTUE");
		WordHolder wh = vertue.getHolder();
		MarkFInstanceAsTEdit<VariantInstance, CorrectInstance> one = new MarkFInstanceAsTEdit<VariantInstance, CorrectInstance>(vertue,
				new CorrectInstance());
		// Moves only "VERTUE": two variants remain and one instance becomes correct.
		one.execute();
		assertEquals(2, wh.getAsVariant().size());
		assertEquals(1, wh.getAsCorrect().size());
		one.undo();
		assertTrue(wh.getAsCorrect().isEmpty());
		MarkAllFInstancesAsTEdit<VariantInstance, CorrectInstance> all = new MarkAllFInstancesAsTEdit<VariantInstance, CorrectInstance>(
				wh, new VariantInstance(), new CorrectInstance());
		all.execute();
		assertTrue(wh.getAsVariant().isEmpty());
		assertEquals(3, wh.getAsCorrect().size());
		// With every instance marked correct, no variant is left to find.
		assertNull(variant("vertue"));
		all.undo();
		assertEquals(3, wh.getAsVariant().size());
		assertTrue(wh.getAsCorrect().isEmpty());
		assertEquals(TEXT, model.getXML());
	}

	@Test
	public void learnsReplacementOfItsOwn() throws Exception {
		VariantInstance onely = variant("onely");
		SuggestedReplacement solely = rep("onely", "solely");
		// Built with true as the last flag; afterwards the suggestion counts as known, and the
		// word list offers "solely" after the existing known variant "only".
		new ReplaceFInstanceEdit<VariantInstance>(onely, solely, model.getDoc(), true, false, true).execute();
		assertTrue(solely.isKV());
		assertEquals(Arrays.asList("only KV", "solely KV"), suggestions(onely.getHolder(), 2));
	}

	@Test
	public void writesNormalisedXml() throws Exception {
		ReplaceFInstanceEdit<VariantInstance> edit = new ReplaceFInstanceEdit<VariantInstance>(variant("méééd"), rep("méééd", "mead"),
				model.getDoc(), true, false, false);
		edit.execute();
		// The replaced word is wrapped in a normalised element whose orig keeps the references as
		// written, and &amp; is written back as a reference.
		assertEquals("Vertue is onely good, vertue and VERTUE.\n"
				+ "<p><normalised orig=\"m&#233;&#233;&#233;d\" auto=\"false\">mead</normalised> &amp; doe</p>", model.getXML());
		edit.undo();
		assertEquals(TEXT, model.getXML());
	}

	@Test
	public void holderKeepsCapitalizationSummaryAndTellsItsListener() throws Exception {
		InstanceHolder<VariantInstance> holder = variant("Vertue").getHolder().getAsVariant();
		VariantInstance first = holder.firstInstance();
		// Removing from the end fires aboutToChange for each instance, and emptied when the last
		// one goes.
		holder.removeInstance(holder.lastInstance());
		assertEquals(52, holder.getCapitalization());
		holder.removeInstance(holder.lastInstance());
		assertEquals(WordUtilities.INITIAL_CAPITAL, holder.getCapitalization());
		holder.removeInstance(first);
		assertEquals(51, holder.getCapitalization());
		assertEquals(Arrays.asList("aboutToChange VERTUE 101", "aboutToChange vertue 101", "aboutToChange Vertue 101",
				"emptied Vertue 101"), events);
		events.clear();
		// Re-adding to the empty holder fires filled before changed, and the summary becomes that
		// instance's capitalization.
		holder.addInstance(first);
		assertEquals(WordUtilities.INITIAL_CAPITAL, holder.getCapitalization());
		assertEquals(Arrays.asList("filled Vertue 101", "changed Vertue 101"), events);
	}

	@Test
	public void editsRefuseInvalidChanges() throws Exception {
		VariantInstance vertue = variant("Vertue");
		try {
			// Refused in the constructor, since the target type equals the source type.
			new MarkFInstanceAsTEdit<VariantInstance, VariantInstance>(vertue, new VariantInstance());
			fail("marked as its own type");
		} catch (InvalidInstanceChangeException e) {
		}
		ReplaceFInstanceEdit<VariantInstance> edit = new ReplaceFInstanceEdit<VariantInstance>(vertue, rep("vertue", "virtue"),
				model.getDoc(), true, false, false);
		try {
			edit.undo();
			fail("undone before it was executed");
		} catch (CannotUndoException e) {
		}
		edit.execute();
		try {
			// A second execute is refused, since the instance has already left the variant holder.
			edit.execute();
			fail("executed twice");
		} catch (InvalidInstanceChangeException e) {
		}
		try {
			// A replaced instance cannot be marked as correct directly.
			new MarkFInstanceAsTEdit<ReplacedInstance, CorrectInstance>(edit.getReplacedInstance(), new CorrectInstance());
			fail("marked a replaced instance");
		} catch (InvalidInstanceChangeException e) {
		}
	}
}
