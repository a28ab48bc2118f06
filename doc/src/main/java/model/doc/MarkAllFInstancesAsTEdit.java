/*
 * Undoable edit that moves every instance of one word from one type holder to another, for example
 * all variants to correct. The constructor copies the source holder's instances into fis and
 * builds matching target instances in tis. execute empties the source and adds tis to the target;
 * undo and redo move the two sets back and forth. Each step runs between the global progress start
 * and finish calls.
 */
package model.doc;

import java.util.TreeSet;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import model.Globals;

public class MarkAllFInstancesAsTEdit<F extends Instance, T extends Instance> extends AbstractUndoableEdit implements ThreadableEdit {

	private static final long serialVersionUID = 1L;
	private TreeSet<F> fis;
	private TreeSet<T> tis;
	// 101 = variant, 102 = replaced, 103 = correct
	private int fromType;
	private int toType;
	private InstanceHolder<F> from;
	private InstanceHolder<T> to;
	private boolean executed = false;
	private boolean undone = false;
	private String progressMessage;
	private Globals global = Globals.getInstance();

	/**
	 * Both types must be variant or correct; a replaced or unknown code throws before anything is
	 * built. The source holder must be non-empty, because tis.first() throws
	 * NoSuchElementException on an empty set.
	 */
	public MarkAllFInstancesAsTEdit(WordHolder wh, F tempFrom, T tempTo) throws InvalidInstanceChangeException {
		T toAdd;
		Instance p;
		fromType = tempFrom.getType();
		toType = tempTo.getType();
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
			to = (InstanceHolder<T>) wh.getAsVariant();
			break;
		case 102:
			throw new InvalidInstanceChangeException("Can't mark replaced instance as something else. Use revert back instead.");
		case 103:
			to = (InstanceHolder<T>) wh.getAsCorrect();
			break;
		default:
			throw new InvalidInstanceChangeException("From instance type not recognised.");
		}
		fis = new TreeSet<F>();
		tis = new TreeSet<T>();
		// fis holds the members present now, so undo restores exactly these even if the source
		// holder changes later.
		for (F fi : from.getInstances()) {
			fis.add(fi);
			switch (toType) {
			case 101:
				toAdd = (T) new VariantInstance(fi);
				break;
			case 102:
				throw new InvalidInstanceChangeException("Can't mark replaced instance as something else. Use revert back instead.");
			case 103:
				toAdd = (T) new CorrectInstance(fi);
				break;
			default:
				throw new InvalidInstanceChangeException("From instance type not recognised.");
			}
			// reuse an earlier instance of the target type if there is one
			p = fi;
			// Walks back from fi along the previous-instance chain; the nearest match replaces the
			// fresh conversion. Whichever instance is chosen is then attached to the target
			// holder.
			while ((p = p.getPreviousInstance()) != null) {
				if (p.getType() == toType) {
					toAdd = (T) p;
					break;
				}
			}
			toAdd.setInstanceHolder(to);
			tis.add(toAdd);
		}
		progressMessage = "Mark all " + WordHolder.getTypeString(fromType) + " as " + WordHolder.getTypeString(toType) + " (" + tis.first().getOriginal() + ")";
	}

	/**
	 * Execution is allowed only once; a second call throws instead of moving the instances again.
	 */
	public void execute() throws CannotExecuteException {
		if (!executed) {
			global.startIndeterminateProgress();
			global.writeProgressMessage("Executing: " + progressMessage);
			from.emptyInstances();
			to.addInstances(tis);
			executed = true;
			global.finishProgress();
		} else {
			throw new CannotExecuteException("Cannot execute twice.");
		}
	}

	/**
	 * undone stays true until redo clears it, and executed never resets, so undo and redo can
	 * alternate indefinitely.
	 */
	public void undo() throws CannotUndoException {
		if (executed && !undone) {
			global.startIndeterminateProgress();
			global.writeProgressMessage("Undoing: " + progressMessage);
			// Undo refills the source before draining the target; redo uses the opposite order.
			from.addInstances(fis);
			to.removeInstances(tis);
			undone = true;
			global.finishProgress();
		} else {
			throw new CannotUndoException();
		}
	}

	public void redo() throws CannotRedoException {
		if (undone) {
			global.startIndeterminateProgress();
			global.writeProgressMessage("Redoing: " + progressMessage);
			to.addInstances(tis);
			from.removeInstances(fis);
			undone = false;
			global.finishProgress();
		} else {
			throw new CannotRedoException();
		}
	}

	public boolean canUndo() {
		return executed && !undone;
	}

	public boolean canRedo() {
		return undone;
	}

	public String getPresentationName() {
		return progressMessage;
	}
	
	public String getActionName() {
		return "Mark all as " + WordHolder.getTypeString(toType);
	}
	
	public int getToType() {
		return toType;
	}
}
