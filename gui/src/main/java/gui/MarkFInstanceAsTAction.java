/*
 * A Swing action that wraps one instance and a target instance in a MarkFInstanceAsTEdit. It
 * executes the edit and hands it to the window found by MainWindow.of so it can be undone and
 * redone. Any failure is shown through Globals.
 */
package gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import model.Globals;
import model.doc.Instance;
import model.doc.MarkFInstanceAsTEdit;

/**
 * Marks one instance as the type of another.
 */
class MarkFInstanceAsTAction<F extends Instance, T extends Instance> extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    private F instance;

    private T tempTo;

    MarkFInstanceAsTAction(F instance, T tempTo)
    {
        this.instance = instance;
        this.tempTo = tempTo;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            MarkFInstanceAsTEdit<F, T> edit = new MarkFInstanceAsTEdit<F, T>(instance, tempTo);
            edit.execute();
            // This is reached only when execute did not throw.
            MainWindow.of(e).addEdit(edit);
        }
        catch (Exception ex)
        {
            Globals.getInstance().showException("Marking the instance failed.", ex);
        }
    }
}
