/*
 * Represents an occurrence whose word is not in the dictionary; its type code 101 is the value
 * WordHolder.getTypeString names "variant".
 */
package model.doc;

import javax.swing.text.Position;

/**
 * An instance of a variant word.
 */
public class VariantInstance extends Instance {
	public VariantInstance() {
	}

	public VariantInstance(Instance previous) {
		super(previous);
	}

	VariantInstance(Position start, String original, WordHolder holder) {
		super(start, original, holder);
	}

	@Override
	public int getType() {
		return 101;
	}
}
