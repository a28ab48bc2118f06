/*
 * Checked exception raised when an instance type change is rejected.
 */
package model.doc;

public class InvalidInstanceChangeException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidInstanceChangeException(String message) {
		super(message);
	}
}
