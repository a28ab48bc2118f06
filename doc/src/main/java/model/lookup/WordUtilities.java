package model.lookup;

/**
 * Capitalization of single words.
 */
public class WordUtilities {
	public static final int LOWER = 1;
	public static final int INITIAL_CAPITAL = 2;
	public static final int CAPITALS = 3;
	public static final int OTHER = 4;

	public static int getCapitalization(String word) {
		if (word.equals(word.toLowerCase())) {
			return LOWER;
		} else if (word.equals(capitalize(word, INITIAL_CAPITAL))) {
			return INITIAL_CAPITAL;
		} else if (word.equals(word.toUpperCase())) {
			return CAPITALS;
		} else {
			return OTHER;
		}
	}

	/**
	 * A code that is not transformed here (such as OTHER) leaves the word as it is.
	 */
	public static String capitalize(String word, int capitalization) {
		switch (capitalization) {
		case LOWER:
			return word.toLowerCase();
		case INITIAL_CAPITAL:
			return word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
		case CAPITALS:
			return word.toUpperCase();
		default:
			return word;
		}
	}
}
