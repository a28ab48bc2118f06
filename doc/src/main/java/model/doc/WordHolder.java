/*
 * Groups every occurrence of one lower-case word. One holder takes variant instances and one takes
 * correct instances, and a list holds the replaced-instance holders. Suggestions start as an empty
 * list and are set only through DocumentModel.findReplacementsForWord. The static getTypeString
 * maps the instance type codes to names.
 */
package model.doc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import model.SuggestedReplacement;

/**
 * All instances of one word (in lower case): its variant and correct instances, and one holder of
 * replaced instances per replacement.
 */
public class WordHolder {
	private String word;
	private InstanceHolder<VariantInstance> asVariant;
	private InstanceHolder<CorrectInstance> asCorrect;
	private List<InstanceHolder<ReplacedInstance>> asReplaced = new ArrayList<InstanceHolder<ReplacedInstance>>();
	/**
	 * An immutable empty list, so callers that read suggestions before any search get an empty
	 * collection rather than null.
	 */
	private Collection<SuggestedReplacement> replacements = Collections.emptyList();

	WordHolder(String word) {
		this.word = word;
		asVariant = new InstanceHolder<VariantInstance>(word, this);
		asCorrect = new InstanceHolder<CorrectInstance>(word, this);
	}

	public String getWord() {
		return word;
	}

	public InstanceHolder<VariantInstance> getAsVariant() {
		return asVariant;
	}

	public InstanceHolder<CorrectInstance> getAsCorrect() {
		return asCorrect;
	}

	public List<InstanceHolder<ReplacedInstance>> getAsReplaced() {
		return asReplaced;
	}

	/**
	 * The suggestions last found for this word.
	 */
	public Collection<SuggestedReplacement> getReplacements() {
		return replacements;
	}

	/**
	 * Package-private, so only code in model.doc can store a search result here.
	 */
	void setReplacements(Collection<SuggestedReplacement> replacements) {
		this.replacements = replacements;
	}

	public static String getTypeString(int type) {
		// 101 and 103 match the getType of VariantInstance and CorrectInstance; 102 is named
		// "replaced"; any other code gives "unknown".
		switch (type) {
		case 101:
			return "variant";
		case 102:
			return "replaced";
		case 103:
			return "correct";
		default:
			return "unknown";
		}
	}
}
