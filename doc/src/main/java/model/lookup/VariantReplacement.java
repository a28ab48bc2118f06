package model.lookup;

/**
 * One entry of the known-variants list: the word that its variant is replaced with.
 */
public class VariantReplacement {
	private ReplacementWord replacement;

	VariantReplacement(ReplacementWord replacement) {
		this.replacement = replacement;
	}

	public ReplacementWord getReplacement() {
		return replacement;
	}
}
