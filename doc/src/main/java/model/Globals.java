/*
 * Keeps one lazily created Globals object that holds the program-wide holder-change listener, the
 * replacement listener and a single shared progress bar. Long tasks drive the bar through a set
 * sequence: startProgress or startIndeterminateProgress first, then messages and
 * setProgressCurrent, then finishProgress to reset it. Errors are reported through a modal dialog.
 */
package model;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import model.doc.HolderChangeListener;
import model.doc.ReplacementListener;

/**
 * Program-wide state: the two global listeners and the one progress bar that the edits drive.
 */
public class Globals {
	private static Globals instance;
	private HolderChangeListener globalHolderChangeListener;
	private ReplacementListener globalReplacementListener;
	/**
	 * Created with the object, so getProgressBar always returns the same bar that the progress
	 * methods update.
	 */
	private JProgressBar progressBar = new JProgressBar();

	private Globals() {
		// Painting a string with an empty text keeps the bar from showing a percentage until
		// writeProgressMessage supplies text.
		progressBar.setStringPainted(true);
		progressBar.setString("");
	}

	/**
	 * Synchronized so that two threads calling at once cannot each construct their own Globals.
	 */
	public static synchronized Globals getInstance() {
		if (instance == null) {
			instance = new Globals();
		}
		return instance;
	}

	public HolderChangeListener getGlobalHolderChangeListener() {
		return globalHolderChangeListener;
	}

	public void setGlobalHolderChangeListener(HolderChangeListener listener) {
		globalHolderChangeListener = listener;
	}

	public ReplacementListener getGlobalReplacementListener() {
		return globalReplacementListener;
	}

	public void setGlobalReplacementListener(ReplacementListener listener) {
		globalReplacementListener = listener;
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public void startProgress(int max) {
		// Clears indeterminate mode in case startIndeterminateProgress was called earlier;
		// otherwise the maximum and value set next would not be drawn.
		progressBar.setIndeterminate(false);
		progressBar.setMaximum(max);
		progressBar.setValue(0);
	}

	public void startIndeterminateProgress() {
		progressBar.setIndeterminate(true);
	}

	public void writeProgressMessage(String message) {
		progressBar.setString(message);
	}

	public void setProgressCurrent(int current) {
		progressBar.setValue(current);
	}

	/**
	 * Returns the bar to determinate, zero and blank, so the next task starts from the state the
	 * constructor set.
	 */
	public void finishProgress() {
		progressBar.setIndeterminate(false);
		progressBar.setValue(0);
		progressBar.setString("");
	}

	public void showException(String message, Exception e) {
		// The dialog has no parent component, and the exception's message is shown on a second
		// line under the caller's message.
		JOptionPane.showMessageDialog(null, message + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
