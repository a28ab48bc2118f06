/*
 * Turns raw marked-up text into a Swing document and a map of word holders. MARKUP splits the text
 * into tags, which stay and are tracked as IgnorableText, and references, which show as their
 * characters and are tracked as Entity. A parallel buffer of the same length blanks anything that
 * is not shown text, so WORD only matches real words, and each match becomes a positioned instance
 * in its lower-case holder. getXML rebuilds marked-up text from a copy. The remove and restore
 * pairs save absolute starts inside a range and recreate Positions at the saved start plus an
 * offset.
 */
package model.doc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;

import model.ConfidenceWeights;
import model.Globals;
import model.lookup.LookUpDictionary;

/**
 * A loaded text: its document, in which tags stay and entity references show as their characters,
 * and the word holders of its words. It is the program's replacement listener.
 */
public class DocumentModel implements ReplacementListener {
	public static ConfidenceWeights confidenceWeights = new ConfidenceWeights();
	/**
	 * Group 1 captures a reference's name (decimal, hex or letters); for a tag, which is the first
	 * alternative, group 1 is null.
	 */
	private static final Pattern MARKUP = Pattern.compile("<[^>]*>|&(#[0-9]+|#x[0-9a-fA-F]+|[a-zA-Z]+);");
	/**
	 * Letter runs joined by single inner apostrophes, so "doe's" is one word and a trailing
	 * apostrophe is left out.
	 */
	private static final Pattern WORD = Pattern.compile("\\p{L}+('\\p{L}+)*");
	private StyledDocument doc;
	/**
	 * Keyed by the lower-cased word, so "Vertue", "vertue" and "VERTUE" share one holder, and
	 * iteration is alphabetical.
	 */
	private Map<String, WordHolder> wordHolders = new TreeMap<String, WordHolder>();
	private List<Entity> entities = new ArrayList<Entity>();
	private List<IgnorableText> ignored = new ArrayList<IgnorableText>();
	private LookUpDictionary lud = LookUpDictionary.getInstance();

	/**
	 * Loads text into doc: each word the dictionary lacks becomes a variant instance, every other
	 * word a correct instance.
	 */
	public DocumentModel(StyledDocument doc, String text) throws BadLocationException {
		this.doc = doc;
		Globals.getInstance().setGlobalReplacementListener(this);
		StringBuilder shown = new StringBuilder();
		// the shown text with tags and unknown references blanked, so that no word is found there
		StringBuilder words = new StringBuilder();
		Matcher m = MARKUP.matcher(text);
		// The end of the previous match; the text from here up to the next match is copied
		// unchanged into both buffers.
		int last = 0;
		while (m.find()) {
			shown.append(text, last, m.start());
			words.append(text, last, m.start());
			String shownText = m.group();
			if (m.group(1) == null) {
				// The tag's start is an offset into shown, which becomes a document offset once
				// shown is inserted.
				ignored.add(new IgnorableText(shown.length()));
			} else {
				shownText = decode(m.group(1), shownText);
				entities.add(new Entity(shown.length(), m.group(), shownText));
			}
			shown.append(shownText);
			// A tag or unknown reference is copied as written and so equals the match; it is
			// blanked with one space per character so both buffers keep equal lengths. A decoded
			// character such as é is kept, which lets "m&#233;&#233;&#233;d" yield the word
			// "méééd".
			words.append(shownText.equals(m.group()) ? shownText.replaceAll(".", " ") : shownText);
			last = m.end();
		}
		shown.append(text.substring(last));
		words.append(text.substring(last));
		// Positions are created only after this insertion, because an offset past the end of an
		// empty document is rejected, and from then on they follow later edits.
		doc.insertString(0, shown.toString(), null);
		for (Entity entity : entities) {
			entity.start = doc.createPosition(entity.savedStart);
		}
		for (IgnorableText tag : ignored) {
			tag.start = doc.createPosition(tag.savedStart);
		}
		// Offsets in words equal offsets in the document, so w.start() can be used directly.
		Matcher w = WORD.matcher(words);
		while (w.find()) {
			// The key is lower case, while the instance keeps w.group() so that its own
			// capitalization is preserved.
			String word = w.group().toLowerCase();
			WordHolder wh = wordHolders.get(word);
			if (wh == null) {
				wh = new WordHolder(word);
				wordHolders.put(word, wh);
			}
			Position start = doc.createPosition(w.start());
			// Checked against the lower-case form, so the capitalization in the text never decides
			// whether a word is a variant.
			if (lud.isInDictionary(word)) {
				CorrectInstance instance = new CorrectInstance(start, w.group(), wh);
				// The back-link lets the instance later remove itself from, or re-add itself to,
				// this holder.
				instance.setInstanceHolder(wh.getAsCorrect());
				wh.getAsCorrect().addInstance(instance);
			} else {
				VariantInstance instance = new VariantInstance(start, w.group(), wh);
				instance.setInstanceHolder(wh.getAsVariant());
				wh.getAsVariant().addInstance(instance);
			}
		}
	}

	/**
	 * The character of a reference; an unknown name gives the reference as written.
	 */
	private static String decode(String name, String reference) {
		// Hex form after "#x", decimal after "#". Character.toChars gives a surrogate pair for
		// code points above the basic plane.
		if (name.startsWith("#x")) {
			return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
		} else if (name.startsWith("#")) {
			return new String(Character.toChars(Integer.parseInt(name.substring(1))));
		}
		// The five predefined XML names; the index picks the matching character, so "lt" gives
		// index 1 and "<".
		int known = Arrays.asList("amp", "lt", "gt", "quot", "apos").indexOf(name);
		return known < 0 ? reference : "&<>\"'".substring(known, known + 1);
	}

	public StyledDocument getDoc() {
		return doc;
	}

	public void findReplacementsForWord(WordHolder wh, int max) {
		// The holder keeps the list, and getReplacements returns it until the next search.
		wh.setReplacements(lud.findReplacements(wh.getWord(), max));
	}

	/**
	 * @return the variant instance that contains offset, or null
	 */
	public VariantInstance getVariantInstanceAt(int offset) {
		// Holders are searched in alphabetical order and the first match wins. containsPosition
		// includes the end offset, so an offset just after a word also finds it.
		for (WordHolder wh : wordHolders.values()) {
			VariantInstance instance = wh.getAsVariant().getInstanceAtPos(offset);
			if (instance != null) {
				return instance;
			}
		}
		return null;
	}

	/**
	 * The normalised text: each replaced instance in its XML tags and each entity still tracked
	 * written back as its reference.
	 */
	public String getXML() throws BadLocationException {
		// Works on a PlainDocument copy, so the displayed document and its Positions are left
		// untouched.
		Document xml = new PlainDocument();
		xml.insertString(0, doc.getText(0, doc.getLength()), null);
		List<Entity> tracked = new ArrayList<Entity>(entities);
		// Restored entities are appended at the end of the list, so it may be out of document
		// order; sorting by descending start lets the write-back go from last to first.
		tracked.sort(Comparator.comparingInt((Entity e) -> e.start.getOffset()).reversed());
		// Created in the copy before any tag is inserted, so each Position moves with the
		// insertions made before it; index i pairs it with tracked.get(i).
		List<Position> trackedStarts = new ArrayList<Position>();
		for (Entity entity : tracked) {
			trackedStarts.add(xml.createPosition(entity.start.getOffset()));
		}
		// Reverse of Instance.compareTo, which orders by start offset, so the latest instance
		// comes first.
		TreeSet<Instance> xmlRequired = new TreeSet<Instance>(Collections.reverseOrder());
		for (Instance instance : allInstances()) {
			if (instance.isXMLRequired()) {
				xmlRequired.add(instance);
			}
		}
		// from the end, so that each insertion leaves the offsets before it as they were
		for (Instance instance : xmlRequired) {
			((ReplacedInstance) instance).insertXMLTags(xml);
		}
		// Swaps each entity's shown text for its reference, last first, so the offsets still to be
		// used are not shifted. An unknown reference has equal texts, so swapping it leaves the
		// output unchanged.
		for (int i = 0; i < tracked.size(); i++) {
			int start = trackedStarts.get(i).getOffset();
			xml.remove(start, tracked.get(i).getReplacement().length());
			xml.insertString(start, tracked.get(i).getOriginal(), null);
		}
		return xml.getText(0, xml.getLength());
	}

	private List<Instance> allInstances() {
		// Collects every instance from all holders: variant, correct and each replaced holder; the
		// list is not in document order.
		List<Instance> all = new ArrayList<Instance>();
		for (WordHolder wh : wordHolders.values()) {
			all.addAll(wh.getAsVariant().getInstances());
			all.addAll(wh.getAsCorrect().getInstances());
			for (InstanceHolder<ReplacedInstance> ih : wh.getAsReplaced()) {
				all.addAll(ih.getInstances());
			}
		}
		return all;
	}

	/**
	 * Takes the items of tracked that start inside [start, end) out of it, in document order.
	 */
	private static <T> List<T> take(List<T> tracked, ToIntFunction<T> startOf, Position start, Position end) {
		// Takes the items whose start lies in the half-open range, so an item starting exactly at
		// end stays. It removes them from the list passed in and returns them sorted by start.
		List<T> taken = new ArrayList<T>();
		for (T item : tracked) {
			int offset = startOf.applyAsInt(item);
			if (offset >= start.getOffset() && offset < end.getOffset()) {
				taken.add(item);
			}
		}
		tracked.removeAll(taken);
		taken.sort(Comparator.comparingInt(startOf));
		return taken;
	}

	/**
	 * Wraps BadLocationException as unchecked so the restore loops need no checked handling.
	 */
	private Position position(int offset) {
		try {
			return doc.createPosition(offset);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Collection<Entity> removeEntities(Position start, Position end) {
		List<Entity> taken = take(entities, e -> e.start.getOffset(), start, end);
		for (Entity entity : taken) {
			// The absolute offset is kept because the Position is replaced when the entity is
			// restored.
			entity.savedStart = entity.start.getOffset();
		}
		return taken;
	}

	public void restoreEntities(Collection<Entity> restored, int offset) {
		for (Entity entity : restored) {
			// The new Position sits at the saved start plus offset, and the entity rejoins the
			// list at its end.
			entity.start = position(entity.savedStart + offset);
			entities.add(entity);
		}
	}

	public Collection<IgnorableText> removeIgnored(Position start, Position end) {
		List<IgnorableText> taken = take(ignored, t -> t.start.getOffset(), start, end);
		for (IgnorableText tag : taken) {
			tag.savedStart = tag.start.getOffset();
		}
		return taken;
	}

	public void restoreIgnored(Collection<IgnorableText> restored, int offset) {
		for (IgnorableText tag : restored) {
			tag.start = position(tag.savedStart + offset);
			ignored.add(tag);
		}
	}

	/**
	 * Instances stay in their holders; only their starts are saved.
	 */
	public Collection<Instance> removeInstances(Position start, Position end) {
		// The list from allInstances is a fresh copy, so take removes nothing from the holders
		// themselves.
		List<Instance> taken = take(allInstances(), Instance::getStartOffset, start, end);
		for (Instance instance : taken) {
			instance.saveStart();
		}
		return taken;
	}

	public void restoreInstances(Collection<Instance> restored, int offset) {
		try {
			for (Instance instance : restored) {
				// A bad saved start plus offset raises IllegalStateException, stopping the loop,
				// and instances after it keep their old starts.
				instance.restoreStart(doc, offset);
			}
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}
}
