/*
 * A Swing action that runs a ReplaceAllFInstancesEdit over a word holder, writing into the given
 * styled document with a suggested replacement. It then records the edit for undo through
 * MainWindow.of. The edit's three flags are fixed as true, false, true on every use. Exceptions
 * are caught and shown as "Normalise all failed.".
 */
package gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.StyledDocument;

import model.Globals;
import model.SuggestedReplacement;
import model.doc.ReplaceAllFInstancesEdit;
import model.doc.VariantInstance;
import model.doc.WordHolder;

/**
 * Normalises every variant instance of a word to a suggested replacement.
 */
class ReplaceAllFInstancesAction<F extends VariantInstance> extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    private WordHolder wh;

    private F tempFrom;

    private SuggestedReplacement rep;

    private StyledDocument doc;

    ReplaceAllFInstancesAction(WordHolder wh, F tempFrom, SuggestedReplacement rep, StyledDocument doc)
    {
        this.wh = wh;
        this.tempFrom = tempFrom;
        this.rep = rep;
        this.doc = doc;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            ReplaceAllFInstancesEdit<F> edit = new ReplaceAllFInstancesEdit<F>(wh, tempFrom, rep, doc, true, false, true);
            edit.execute();
            // If execute throws, the edit is never added to the undo history.
            MainWindow.of(e).addEdit(edit);
        }
        catch (Exception ex)
        {
            Globals.getInstance().showException("Normalise all failed.", ex);
        }
    }
}
