package model;

/**
 * Tracks whether the confidence weights have changed since they were last saved.
 */
public class ConfidenceWeights {
	private static boolean hasChanged = false;

	public static boolean hasChanged() {
		return hasChanged;
	}

	public static void setHasChanged(boolean changed) {
		hasChanged = changed;
	}
}
