/*
 * Keeps the set of instances that share one word and one type code, along with what the interface
 * reads from them: a shared capitalization code, the type, and display strings. Every add or
 * remove goes through the package-private mutators. These recompute capitalization, then notify
 * the global holder change listener in a fixed order: instanceAboutToChange before removals,
 * holderFilled or holderEmptied when the set changes between empty and non-empty, instanceChanged
 * after additions, and listChanged last. Navigation walks the sorted set with wrap-around, and the
 * two nested comparators order holders alphabetically or by instance count.
 */
package model.doc;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;

import model.Globals;
import model.SuggestedReplacement;
import model.lookup.WordUtilities;

public class InstanceHolder<E extends Instance> implements Comparable<InstanceHolder<E>> {

	/**
	 * Orders holders by word, ignoring case; equal words fall back to compareToNonGeneric, so
	 * holders with the same word still get a consistent order.
	 */
	public static class AlphaComparator implements Comparator<InstanceHolder<? extends Instance>> {
		public int compare(InstanceHolder<? extends Instance> ih1, InstanceHolder<? extends Instance> ih2) {
			int c = ih1.word.compareToIgnoreCase(ih2.word);
			if (c == 0)
				return ih1.compareToNonGeneric(ih2);
			else
				return c;
		}
	}

	public static class FreqComparator implements Comparator<InstanceHolder<? extends Instance>> {
		public int compare(InstanceHolder<? extends Instance> ih1, InstanceHolder<? extends Instance> ih2) {
			// Subtracting ih1's size from ih2's puts larger holders first: with sizes 5 and 3, f =
			// 3 - 5 = -2, so ih1 sorts ahead. Equal sizes fall through to the alphabetic order.
			int f = ih2.getInstancesSize() - ih1.getInstancesSize();
			if (f == 0) {
				int c = ih1.word.compareToIgnoreCase(ih2.word);
				if (c == 0)
					return ih1.compareToNonGeneric(ih2);
				else
					return c;
			} else
				return f;
		}
	}

	/**
	 * Static, so every constructor reassigns it and all holders share it.
	 */
	private static Globals global;
	private TreeSet<E> instances;
	private String word;
	// 51 when empty, 52 when the instances differ in capitalization
	private int capitalization;
	// 101 = variant, 102 = replaced, 103 = correct
	private int type;
	private WordHolder wordHolder;
	void setWord(String word) {
		this.word = word;
	}

	InstanceHolder(String word, WordHolder wordHolder) {
		global = Globals.getInstance();
		this.word = word;
		instances = new TreeSet<E>();
		this.wordHolder = wordHolder;
	}

	public boolean contains(Instance instance) {
		if (instance == null)
			return false;
		return instances.contains(instance);
	}

	public int getCapitalization() {
		if (isEmpty()) {
			return 51;
		} else {
			return capitalization;
		}
	}

	public String toString() {
		if (isEmpty()) {
			return "0 instances error";
		} else {
			// Writes the capitalized form back into word, so later calls see it too. For a
			// replaced holder the text comes from the first instance's replacement, in the form
			// "word -> replacement (count)".
			word = WordUtilities.capitalize(word, getCapitalization());
			if (type == 102) {
				SuggestedReplacement rep = ((ReplacedInstance) instances.first()).getReplacement();
				return word + " -> " + rep.getReplacementString() + " (" + instances.size() + ")";
			} else {
				return word + " (" + instances.size() + ")";
			}
		}
	}

	/**
	 * Same format as toString, but the arrow points back from the replacement.
	 */
	public String toRevertString() {
		if (isEmpty()) {
			return "0 instances error";
		} else {
			word = WordUtilities.capitalize(word, getCapitalization());
			if (type == 102) {
				SuggestedReplacement rep = ((ReplacedInstance) instances.first()).getReplacement();
				return word + " <- " + rep.getReplacementString() + " (" + instances.size() + ")";
			} else {
				return word + " (" + instances.size() + ")";
			}
		}
	}
	
	/**
	 * Empty holders give an empty string. Replaced holders print the replacement's old word rather
	 * than the holder's word.
	 */
	public String tabbedString() {
		if (isEmpty()) {
			return "";
		} else {
			word = WordUtilities.capitalize(word, getCapitalization());
			if (type == 102) {
				SuggestedReplacement rep = ((ReplacedInstance) instances.first()).getReplacement();
				return rep.getOldWord() + "\t" + rep.getReplacementString() + "\t" + instances.size();
			} else {
				return word + "\t" + instances.size();
			} 
		}
	}

	/**
	 * The about-to-change notice fires before the removal is attempted, so it is sent even when
	 * toRemove was not in the set.
	 */
	boolean removeInstance(E toRemove) {
		global.getGlobalHolderChangeListener().instanceAboutToChange(toRemove, type);
		if (instances.remove(toRemove)) {
			if (!instances.isEmpty()) {
				// Recomputes capitalization over what remains: it starts from the first instance's
				// code and switches to 52 at the first mismatch, so codes X, X, Y give 52.
				capitalization = instances.first().capitalization;
				for (Instance i : instances) {
					if (i.capitalization != capitalization) {
						capitalization = 52;
						break;
					}
				}
			} else {
				capitalization = 51;
				global.getGlobalHolderChangeListener().holderEmptied(this, toRemove, type);
			}
			global.getGlobalHolderChangeListener().listChanged(this, type);
			return true;
		} else {
			return false;
		}
	}

	boolean addInstance(E toAdd) {
		// Type is taken from the incoming instance before the add, so it changes even when the add
		// is rejected as a duplicate.
		type = toAdd.getType();
		boolean fireFilled = false;
		if (instances.isEmpty()) {
			fireFilled = true;
		}
		if (instances.add(toAdd)) {
			if (fireFilled) {
				capitalization = toAdd.capitalization;
				global.getGlobalHolderChangeListener().holderFilled(this, toAdd, type);
			} else {
				// Only compares against the current code, so once it is 52 further adds keep 52
				// until a removal recomputes it.
				if (capitalization != toAdd.capitalization) {
					capitalization = 52;
				}
			}
			global.getGlobalHolderChangeListener().instanceChanged(toAdd, type);
			global.getGlobalHolderChangeListener().listChanged(this, type);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the live set itself; changes made through it skip capitalization updates and
	 * listener events.
	 */
	TreeSet<E> getInstances() {
		return instances;
	}

	/**
	 * Sends a notice for each instance before clearing, then reports the first element as the
	 * removed one. Does nothing when the holder is already empty.
	 */
	void emptyInstances() {
		if (!instances.isEmpty()) {
			capitalization = 51;
			for (E instance : instances) {
				global.getGlobalHolderChangeListener().instanceAboutToChange(instance, type);
			}
			E lastRemoved = instances.first();
			instances.clear();
			global.getGlobalHolderChangeListener().holderEmptied(this, lastRemoved, type);
			global.getGlobalHolderChangeListener().listChanged(this, type);
		}
	}

	/**
	 * Returns false for an empty argument, or when every instance was already present; in that
	 * case no events fire.
	 */
	boolean addInstances(TreeSet<E> newInstances) {
		if (!newInstances.isEmpty()) {
			type = newInstances.first().getType();
			boolean fireFilled = false;
			if (instances.isEmpty()) {
				fireFilled = true;
			}
			if (instances.addAll(newInstances)) {
				// calculate and set new capitalization
				int newCap = fireFilled ? newInstances.first().capitalization : capitalization;
				for (Instance i : newInstances) {
					if (newCap != i.capitalization) {
						newCap = 52;
						break;
					}
				}
				capitalization = newCap;
				if (fireFilled) {
					// holderFilled receives the set's last instance after the merge.
					global.getGlobalHolderChangeListener().holderFilled(this, instances.last(), type);
				}
				for (E instance : newInstances) {
					global.getGlobalHolderChangeListener().instanceChanged(instance, type);
				}
				global.getGlobalHolderChangeListener().listChanged(this, type);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Works like removeInstance over a batch. Every element gets an about-to-change notice,
	 * whether present or not, and capitalization is recomputed over what remains.
	 */
	void removeInstances(TreeSet<E> toRemove) {
		if (!toRemove.isEmpty()) {
			for (E instance : toRemove) {
				global.getGlobalHolderChangeListener().instanceAboutToChange(instance, type);
			}
			E lastRemoved = toRemove.first();
			instances.removeAll(toRemove);
			if (!instances.isEmpty()) {
				capitalization = instances.first().capitalization;
				for (Instance i : instances) {
					if (i.capitalization != capitalization) {
						capitalization = 52;
						break;
					}
				}
			} else {
				capitalization = 51;
				global.getGlobalHolderChangeListener().holderEmptied(this, lastRemoved, type);
			}
			global.getGlobalHolderChangeListener().listChanged(this, type);
		}
	}

	/**
	 * Empty holders sort first. Otherwise the first instances decide, alphabetically. For replaced
	 * holders a tie is broken by the replacement string, ignoring case, which requires the first
	 * instances to be ReplacedInstance.
	 */
	public int compareTo(InstanceHolder<E> ih) {
		if (instances.isEmpty()) {
			if (ih.instances.isEmpty()) {
				return 0; // both empty are equal
			} else {
				return -1; // empty is always less
			}
		} else {
			if (ih.instances.isEmpty()) {
				return 1; // not empty is always greater
			} else {
				int c = instances.first().compareAlphabeticallyTo(ih.instances.first());
				if (c == 0 && type == 102) {
					return (((ReplacedInstance) instances.first()).getReplacement().getReplacementString()).compareToIgnoreCase(((ReplacedInstance) ih.instances.first()).getReplacement().getReplacementString());
				} else {
					return c;
				}
			}
		}
	}

	/**
	 * Same rules as compareTo, but it accepts a holder of any instance type so the static
	 * comparators can call it.
	 */
	public int compareToNonGeneric(InstanceHolder<? extends Instance> ih) {
		if (instances.isEmpty()) {
			if (ih.instances.isEmpty()) {
				return 0; // both empty are equal
			} else {
				return -1; // empty is always less
			}
		} else {
			if (ih.instances.isEmpty()) {
				return 1; // not empty is always greater
			} else {
				int c = instances.first().compareAlphabeticallyTo(ih.instances.first());
				if (c == 0 && type == 102) {
					return (((ReplacedInstance) instances.first()).getReplacement().getReplacementString()).compareToIgnoreCase(((ReplacedInstance) ih.instances.first()).getReplacement().getReplacementString());
				} else {
					return c;
				}
			}
		}
	}

	public boolean isEmpty() {
		return instances.isEmpty();
	}

	/**
	 * Scans in set order and stops at the first instance starting after caretPos; returns null if
	 * no instance up to there contains it.
	 */
	public E getInstanceAtPos(int caretPos) {
		for (E i : instances) {
			if (i.containsPosition(caretPos)) {
				return i;
			} else if (i.getStartOffset() > caretPos) {
				break;
			}
		}
		return null;
	}

	public void setAllInstancesHighlights(StyledDocument doc, AttributeSet atts) {
		for (E instance : instances) {
			instance.changeHighlight(doc, atts);
		}
	}
	
	public E firstInstance() {
		if (instances.isEmpty()) {
			return null;
		} else {
			return instances.first();
		}
	}
	
	public E lastInstance() {
		if (instances.isEmpty()) {
			return null;
		} else {
			return instances.last();
		}
	}
	
	/**
	 * Wraps around: after the last instance, or for a null argument, it gives the first. Returns
	 * null only when the holder is empty.
	 */
	public E nextInstance(Instance instance) {
		if (instances.isEmpty()) {
			return null;
		}
		if (instance == null) {
			return instances.first();
		}
		E nextInstance = instances.higher((E) instance);
		if (nextInstance == null) {
			nextInstance = instances.first();
		}
		return nextInstance;
	}
	
	/**
	 * Mirror of nextInstance: before the first instance, or for null, it gives the last.
	 */
	public E previousInstance(Instance instance) {
		if (instances.isEmpty()) {
			return null;
		}
		if (instance == null) {
			return instances.last();
		}
		E prevInstance = instances.lower((E) instance);
		if (prevInstance == null) {
			prevInstance = instances.last();
		}
		return prevInstance;
	}

	/**
	 * One-based rank: counts the set elements below instance and adds one, so the third element
	 * gives 3. Null gives 0, and the instance need not be in the set.
	 */
	public int getPosition(Instance instance) {
		if (instance == null) {
			return 0;
		} else {
			return instances.headSet((E) instance).size() + 1;
		}
	}

	public int size() {
		return instances.size();
	}

	/**
	 * Returns -1 for an empty holder, because type keeps its last value after emptying.
	 */
	public int getType() {
		if (instances.isEmpty()) {
			return -1;
		} else {
			return type;
		}
	}

	public WordHolder getWordHolder() {
		return wordHolder;
	}

	public int getInstancesSize() {
		return instances.size();
	}
}
