package model.doc;

/**
 * Thrown when an edit cannot be executed.
 */
public class CannotExecuteException extends Exception {
	private static final long serialVersionUID = 1L;

	public CannotExecuteException(String message) {
		super(message);
	}
}
