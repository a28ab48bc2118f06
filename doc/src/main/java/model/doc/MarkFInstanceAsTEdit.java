/*
 * Undoable edit that moves a single instance between its word's variant holder and correct holder.
 * The constructor resolves both holders from the instance's word holder and prepares the target
 * instance. execute, undo and redo each remove from one holder and add to the other, and put the
 * instance back if the add is refused.
 */
package model.doc;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class MarkFInstanceAsTEdit<F extends Instance, T extends Instance> extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
	F fi;
	T ti;
	// 101 = variant, 102 = replaced, 103 = correct
	int fromType;
	int toType;
	InstanceHolder<F> from;
	InstanceHolder<T> to;
	WordHolder wh;
	boolean executed = false;
	boolean undone = false;

	public MarkFInstanceAsTEdit(F fi, T tempToInstance) throws InvalidInstanceChangeException {
		this.fi = fi;
		// tempToInstance only supplies the target type code; ti is then replaced by a new wrapping
		// instance or by a reused earlier one.
		ti = tempToInstance;
		wh = fi.getHolder();
		fromType = fi.getType();
		toType = ti.getType();
		if (fromType == toType) {
			throw new InvalidInstanceChangeException("Can't mark instance as same type of instance.");
		}
		switch (fromType) {
		case 101:
			from = (InstanceHolder<F>) wh.getAsVariant();
			break;
		case 102:
			throw new InvalidInstanceChangeException("Can't mark replaced instance as something else. Use revert back instead.");
		case 103:
			from = (InstanceHolder<F>) wh.getAsCorrect();
			break;
		default:
			throw new InvalidInstanceChangeException("From instance type not recognised.");
		}
		switch (toType) {
		case 101:
			ti = (T) new VariantInstance(fi);
			to = (InstanceHolder<T>) wh.getAsVariant();
			break;
		case 102:
			throw new InvalidInstanceChangeException("Can't mark instance as replaced, use replace instead.");
		case 103:
			ti = (T) new CorrectInstance(fi);
			to = (InstanceHolder<T>) wh.getAsCorrect();
			break;
		default:
			throw new InvalidInstanceChangeException("To instance type not recognised.");
		}
		// reuse an earlier instance of the target type if there is one
		Instance p = fi;
		// A match found on the previous-instance chain is used as the target and returned at once,
		// so it keeps whatever holder it already has; only a fresh instance is attached to the
		// target holder.
		while ((p = p.getPreviousInstance()) != null) {
			if (p.getType() == toType) {
				ti = (T) p;
				return;
			}
		}
		ti.setInstanceHolder(to);
	}

	public void execute() throws InvalidInstanceChangeException {
		if (!executed) {
			// If the add is refused, fi is put back before the exception, so neither holder loses
			// it.
			if (from.removeInstance(fi)) {
				if (to.addInstance(ti)) {
					executed = true;
					return;
				} else {
					from.addInstance(fi);
				}
			}
			throw new InvalidInstanceChangeException(fi + " could not be marked as " + WordHolder.getTypeString(toType));
		} else {
			throw new InvalidInstanceChangeException("Can only execute once. " + fi + " to " + WordHolder.getTypeString(toType));
		}
	}

	public void undo() throws CannotUndoException {
		// Requires a prior execute and ti still being in the target holder. If re-adding fi fails,
		// ti is restored before CannotUndoException is thrown.
		if (executed && to.removeInstance(ti)) {
			if (from.addInstance(fi)) {
				undone = true;
				return;
			} else {
				to.addInstance(ti);
			}
		}
		throw new CannotUndoException();
	}

	public void redo() throws CannotRedoException {
		if (undone && from.removeInstance(fi)) {
			if (to.addInstance(ti)) {
				undone = false;
				return;
			} else {
				from.addInstance(fi);
			}
		}
		throw new CannotRedoException();
	}

	public boolean canUndo() {
		return executed && !undone;
	}

	public boolean canRedo() {
		return undone;
	}

	public String getPresentationName() {
		return "Mark instance as " + WordHolder.getTypeString(toType) + " (" + fi.getOriginal() + ")";
	}
	
	public String getActionName() {
		return "Mark instance as " + WordHolder.getTypeString(toType);
	}
	
	public int getToType() {
		return toType;
	}
	
	public T getToInstance() {
		return ti;
	}
}
