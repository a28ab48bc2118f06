/*
 * A Swing action that applies one ReplaceFInstanceEdit to a single variant instance with the given
 * suggested replacement and styled document. It executes the edit first and then adds it to the
 * owning window's undo history. The flags match the replace-all action's true, false, true.
 * Failures appear as "Normalise instance failed.".
 */
package gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.StyledDocument;

import model.Globals;
import model.SuggestedReplacement;
import model.doc.ReplaceFInstanceEdit;
import model.doc.VariantInstance;

/**
 * Normalises one variant instance to a suggested replacement.
 */
class ReplaceFInstanceAction<F extends VariantInstance> extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    private F instance;

    private SuggestedReplacement rep;

    private StyledDocument doc;

    ReplaceFInstanceAction(F instance, SuggestedReplacement rep, StyledDocument doc)
    {
        this.instance = instance;
        this.rep = rep;
        this.doc = doc;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            ReplaceFInstanceEdit<F> edit = new ReplaceFInstanceEdit<F>(instance, rep, doc, true, false, true);
            edit.execute();
            // The edit is added only after execute returns normally.
            MainWindow.of(e).addEdit(edit);
        }
        catch (Exception ex)
        {
            Globals.getInstance().showException("Normalise instance failed.", ex);
        }
    }
}
