package model.doc;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;

import model.lookup.WordUtilities;

/**
 * One occurrence of a word in the document, ordered by its start offset.
 */
public abstract class Instance implements Comparable<Instance> {
	int capitalization;
	WordHolder holder;
	InstanceHolder<? extends Instance> instanceHolder;
	private Position start;
	private int savedStart;
	private String original;
	private Instance previousInstance;

	/**
	 * A throw-away instance that only gives its type.
	 */
	public Instance() {
	}

	/**
	 * Takes over the position, text, capitalization and word holder of previous.
	 */
	public Instance(Instance previous) {
		start = previous.start;
		original = previous.original;
		capitalization = previous.capitalization;
		holder = previous.holder;
		previousInstance = previous;
	}

	Instance(Position start, String original, WordHolder holder) {
		this.start = start;
		this.original = original;
		this.holder = holder;
		capitalization = WordUtilities.getCapitalization(original);
	}

	public abstract int getType();

	/**
	 * The word as the document showed it when it was loaded.
	 */
	public String getOriginal() {
		return original;
	}

	public int getCapitalization() {
		return capitalization;
	}

	public WordHolder getHolder() {
		return holder;
	}

	public Instance getPreviousInstance() {
		return previousInstance;
	}

	public void setInstanceHolder(InstanceHolder<? extends Instance> instanceHolder) {
		this.instanceHolder = instanceHolder;
	}

	public Position getStart() {
		return start;
	}

	/**
	 * Derived from the start, as a Position at offset 0 would not move with text inserted there.
	 */
	public Position getEnd() {
		return () -> getStartOffset() + getDisplayString().length();
	}

	public void setStart(Position start) {
		this.start = start;
	}

	public int getStartOffset() {
		return start.getOffset();
	}

	public void saveStart() {
		savedStart = getStartOffset();
	}

	/**
	 * Moves the start to a new Position at the saved start plus offset.
	 */
	public void restoreStart(Document doc, int offset) throws BadLocationException {
		start = doc.createPosition(savedStart + offset);
	}

	public boolean containsPosition(int pos) {
		return pos >= getStartOffset() && pos <= getEnd().getOffset();
	}

	public int compareAlphabeticallyTo(Instance other) {
		return getOriginal().compareToIgnoreCase(other.getOriginal());
	}

	public int compareTo(Instance other) {
		return getStartOffset() - other.getStartOffset();
	}

	public void changeHighlight(StyledDocument doc, AttributeSet atts) {
		doc.setCharacterAttributes(getStartOffset(), getDisplayString().length(), atts, true);
	}

	public void insertXMLTags(Document doc, String open, String close) throws BadLocationException {
		doc.insertString(getEnd().getOffset(), close, null);
		doc.insertString(getStartOffset(), open, null);
	}

	public String getDisplayString() {
		return original;
	}

	public boolean isXMLRequired() {
		return false;
	}

	public boolean removeSelfFromHolder() {
		return ((InstanceHolder) instanceHolder).removeInstance(this);
	}

	public void addSelfToHolder() {
		((InstanceHolder) instanceHolder).addInstance(this);
	}

	public String toString() {
		return getOriginal();
	}
}
