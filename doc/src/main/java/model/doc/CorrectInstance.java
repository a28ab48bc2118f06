/*
 * Represents an occurrence whose word is in the dictionary; its type code 103 is the value
 * WordHolder.getTypeString names "correct".
 */
package model.doc;

import javax.swing.text.Position;

/**
 * An instance of a correct word.
 */
public class CorrectInstance extends Instance {
	public CorrectInstance() {
	}

	public CorrectInstance(Instance previous) {
		super(previous);
	}

	CorrectInstance(Position start, String original, WordHolder holder) {
		super(start, original, holder);
	}

	@Override
	public int getType() {
		return 103;
	}
}
