package model.doc;

import javax.swing.text.Position;

/**
 * A markup tag of the loaded text: it stays in the document and is never a word.
 */
public class IgnorableText {
	Position start;
	int savedStart;

	IgnorableText(int start) {
		savedStart = start;
	}
}
