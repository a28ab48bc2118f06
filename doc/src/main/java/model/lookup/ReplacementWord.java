package model.lookup;

/**
 * A word that variants are replaced with.
 */
public class ReplacementWord {
	private String word;

	public ReplacementWord(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}
}
