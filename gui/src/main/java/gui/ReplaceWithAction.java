/*
 * Asks for a replacement through AddOwnVariantDialog and wraps the typed word in a
 * SuggestedReplacement under the "User" key. It then delegates either to
 * ReplaceAllFInstancesAction for the whole holder or to ReplaceFInstanceAction for this instance
 * alone. It passes the same event on, so the edit lands in this window's undo history.
 */
package gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import model.SuggestedReplacement;
import model.doc.VariantInstance;
import model.lookup.ReplacementWord;

/**
 * Normalises a variant instance, or every variant instance of its word, to a replacement that the
 * user types.
 */
class ReplaceWithAction<F extends VariantInstance> extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    private F instance;

    ReplaceWithAction(F instance)
    {
        this.instance = instance;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        MainWindow window = MainWindow.of(e);
        AddOwnVariantDialog.UserInput input = new AddOwnVariantDialog().showDialog(window, instance.getOriginal(), true);
        // A null input ends the action without any edit.
        if (input == null)
        {
            return;
        }
        SuggestedReplacement rep = new SuggestedReplacement(instance.getHolder().getWord());
        rep.setReplacementWord("User", new ReplacementWord(input.getReplacement()));
        if (input.isReplaceAllInstancesOfWord())
        {
            // A fresh VariantInstance serves as the from instance for the whole-holder
            // replacement.
            new ReplaceAllFInstancesAction<VariantInstance>(instance.getHolder(), new VariantInstance(), rep,
                window.docModel.getDoc()).actionPerformed(e);
        }
        else
        {
            new ReplaceFInstanceAction<F>(instance, rep, window.docModel.getDoc()).actionPerformed(e);
        }
    }
}
