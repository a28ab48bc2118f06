/*
 * Pairs an old word with one replacement word and the sorted names of every method that produced
 * it. Capitalization starts as lower case and is applied only when the string is built. Equality
 * and hashing look at the old word and the replacement's text, ignoring methods and
 * capitalization.
 */
package model;

import java.util.TreeSet;

import model.lookup.ReplacementWord;
import model.lookup.WordUtilities;

/**
 * A replacement for an old (variant) word, found by one or more named methods; "KV" is the
 * known-variants list.
 */
public class SuggestedReplacement {
	private String oldWord;
	private ReplacementWord replacement;
	/**
	 * A TreeSet, so naming the same method twice keeps one entry.
	 */
	private TreeSet<String> methods = new TreeSet<String>();
	private int capitalization = WordUtilities.LOWER;

	public SuggestedReplacement(String oldWord) {
		this.oldWord = oldWord;
	}

	public String getOldWord() {
		return oldWord;
	}

	public ReplacementWord getReplacement() {
		return replacement;
	}

	public void setReplacementWord(String method, ReplacementWord replacement) {
		// Method names accumulate across calls while the word is overwritten, so one suggestion
		// can carry both "KV" and another method.
		methods.add(method);
		this.replacement = replacement;
	}

	/**
	 * True once any call to setReplacementWord has used "KV".
	 */
	public boolean isKV() {
		return methods.contains("KV");
	}

	public void setCapitalization(int capitalization) {
		this.capitalization = capitalization;
	}

	/**
	 * The replacement in the capitalization last set.
	 */
	public String getReplacementString() {
		return WordUtilities.capitalize(replacement.getWord(), capitalization);
	}

	public String toString() {
		return getReplacementString();
	}

	/**
	 * The replacement must be set before equals, hashCode or getReplacementString is called, since
	 * each one reads its word.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof SuggestedReplacement)) {
			return false;
		}
		SuggestedReplacement other = (SuggestedReplacement) o;
		return oldWord.equals(other.oldWord) && replacement.getWord().equals(other.replacement.getWord());
	}

	public int hashCode() {
		return oldWord.hashCode() * 31 + replacement.getWord().hashCode();
	}
}
