package model.doc;

import javax.swing.text.Position;

/**
 * An entity reference of the loaded text, shown in the document as its character.
 */
public class Entity {
	Position start;
	int savedStart;
	private String original;
	private String replacement;

	Entity(int start, String original, String replacement) {
		savedStart = start;
		this.original = original;
		this.replacement = replacement;
	}

	/**
	 * The reference as written.
	 */
	public String getOriginal() {
		return original;
	}

	/**
	 * The text shown in its place.
	 */
	public String getReplacement() {
		return replacement;
	}

	/**
	 * False for a reference that is not known, which is shown as written.
	 */
	public boolean isReplaced() {
		return !replacement.equals(original);
	}

	/**
	 * Its start, saved when it was taken out of the document.
	 */
	public int getSavedStartInt() {
		return savedStart;
	}
}
