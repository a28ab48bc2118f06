/*
 * A Swing action that builds a MarkAllFInstancesAsTEdit for one word holder with the given from
 * and to instances. It executes the edit at once and then registers it with the window's undo
 * history. Any exception is shown through Globals instead of propagating.
 */
package gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import model.Globals;
import model.doc.Instance;
import model.doc.MarkAllFInstancesAsTEdit;
import model.doc.WordHolder;

/**
 * Marks every instance of a word of one type as another type.
 */
class MarkAllFInstancesAsTAction<F extends Instance, T extends Instance> extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    private WordHolder wh;

    private F tempFrom;

    private T tempTo;

    MarkAllFInstancesAsTAction(WordHolder wh, F tempFrom, T tempTo)
    {
        this.wh = wh;
        this.tempFrom = tempFrom;
        this.tempTo = tempTo;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            MarkAllFInstancesAsTEdit<F, T> edit = new MarkAllFInstancesAsTEdit<F, T>(wh, tempFrom, tempTo);
            edit.execute();
            // The edit is registered only after execute succeeds, so a failed edit never enters
            // the undo history.
            MainWindow.of(e).addEdit(edit);
        }
        catch (Exception ex)
        {
            Globals.getInstance().showException("Marking all instances failed.", ex);
        }
    }
}
