package model.doc;

/**
 * An edit that can be executed off the event thread.
 */
public interface ThreadableEdit {
	void execute() throws CannotExecuteException;
}
