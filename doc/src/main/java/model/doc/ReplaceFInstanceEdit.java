package model.doc;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import model.ConfidenceWeights;
import model.SuggestedReplacement;
import model.lookup.LookUpDictionary;
import model.lookup.ReplacementWord;
import model.lookup.VariantReplacement;

/**
 * Undoable variant replacement edit
 *
 * @param <F> the type of variant instance being replaced
 */
public class ReplaceFInstanceEdit<F extends VariantInstance>
        extends AbstractUndoableEdit {
    private static final long serialVersionUID = 1L;
    private F fi;
    private ReplacedInstance ri;
    private boolean replaceText;
    private boolean addToKVL;
    private int fromType;
    private InstanceHolder<F> from;
    private InstanceHolder<ReplacedInstance> to;
    private boolean toIsNew = true;
    private WordHolder wh;
    private StyledDocument doc;
    private static LookUpDictionary lud = LookUpDictionary.getInstance();
    private SuggestedReplacement rep;
    /**
     * Captured at construction so undo can restore the confidence-weight changed flag.
     */
    private boolean weightsChangedBefore = ConfidenceWeights.hasChanged();
    private boolean executed = false;
    private boolean undone = false;
    private boolean addedToKV = false;
   
    /**
     * Create edit to replace a particular f instance with a particular
     * replacement
     * 
     * Removes instance from the return of fi.holder.getAsVariant() and
     * replaces it in wh.getAsReplaced() adding and creating an instance holder
     * if necessary
     * 
     * @param fi the VariantInstance to replace
     * @param rep the SuggestedReplacement to replace it with
     * @param doc the StyledDocument to replace it in
     * @param replaceText whether the text should be replaced
     * @param auto whether the replacement was made automatically
     * @param addToKVL whether manually added words should be added to KV
     * @throws InvalidInstanceChangeException
     */
    public ReplaceFInstanceEdit(F fi,
            SuggestedReplacement rep,
            StyledDocument doc,
            boolean replaceText,
            boolean auto,
            boolean addToKVL) throws InvalidInstanceChangeException{
        this.fi = fi;
        this.doc = doc;
        this.replaceText = replaceText;
        this.rep = rep;
        this.addToKVL = addToKVL;
        wh = fi.holder;
        fromType = fi.getType();
        // Only one instance type is accepted; any other throws.
        switch (fromType) {
        case 101:
            this.from = (InstanceHolder<F>) wh.getAsVariant();
            this.to = new InstanceHolder<ReplacedInstance>(wh.getWord(), wh);
            toIsNew = true;
            // Reuses an existing non-empty holder with an equal replacement so matching
            // replacements share one holder. Only a newly created holder is later added to or
            // removed from the word holder's list.
            for (InstanceHolder<ReplacedInstance> ih:wh.getAsReplaced()){
                if (!ih.isEmpty()
                        && ih.getInstances().first().getReplacement().equals(rep)){
                    to = ih;
                    toIsNew = false;
                    break;
                }
            }
                
            this.ri = new ReplacedInstance(this.fi, to, rep, auto);
            break;
        default:
            throw new InvalidInstanceChangeException(
                    "From instance type not recognised.");
        }
    }
    
    /**
     * Returns the replacement instance created at construction, before or after execution.
     */
    public ReplacedInstance getReplacedInstance() {
        return ri;
    }
    
    public void execute() throws InvalidInstanceChangeException, 
    BadLocationException{
        if (!executed){
            if (replaceText){
                // The text is rewritten before any holder is changed.
                ri.setupInText(doc);
            }
            // If ri cannot be added to the target holder, fi is put back into its source holder
            // before throwing, keeping fi in exactly one holder. On either failure the text is
            // reverted.
            if (from.removeInstance(fi)){
                if (to.addInstance(ri)){
                    if (toIsNew)
                        wh.getAsReplaced().add(to);
                    
                    VariantReplacement newVR;
                    if (addToKVL && !rep.isKV() &&
                            (newVR=lud.addUserVariant(rep.getOldWord(), rep.getReplacement()))!=null){
                        addedToKV = true;
                        ReplacementWord newRW = newVR.getReplacement();
                        if (newRW!=null)
                            rep.setReplacementWord("KV",newRW);
                    }
                    
                    executed = true;
                } else {
                    from.addInstance(fi);
                    if (replaceText)
                        ri.revertInText(doc);
                    throw new InvalidInstanceChangeException(this.fi 
                            + " could not be replaced");
                }
            } else {
                if (replaceText)
                    ri.revertInText(doc);
                throw new InvalidInstanceChangeException(this.fi 
                        + " could not be replaced");
            }
        } else {
            throw new InvalidInstanceChangeException("Can only execute once."
                    +" Replace "+fi+" with "+this.ri.getReplacementString());
        }
    }

    public void undo() throws CannotUndoException {
        if (executed && !undone) {
            // The text is reverted first, when it was replaced. If that fails, the undo stops before
            // any holder changes.
            try {
                if (replaceText)
                    ri.revertInText(doc);
            } catch (BadLocationException e) {
                throw new CannotUndoException();
            }
            // If fi cannot be returned to its source holder, ri is put back into the target holder
            // before throwing.
            if (to.removeInstance(ri)){
                if (from.addInstance(fi)) {
                    if (toIsNew)
                        wh.getAsReplaced().remove(to);

                    DocumentModel.confidenceWeights.setHasChanged(weightsChangedBefore);
                    undone = true;
                } else {
                    to.addInstance(ri);
                    throw new CannotUndoException();
                }
            } else throw new CannotUndoException();
        } else throw new CannotUndoException();
    }
    
    public void redo() throws CannotRedoException {
        if (undone) {
            try {
                // On redo, the text is set up again only when the edit was created with
                // replaceText.
                if (replaceText)
                    ri.setupInText(doc);
            } catch (BadLocationException e) {
                throw new CannotRedoException();
            }
            if (from.removeInstance(fi)){
                if (to.addInstance(ri)){
                    if (toIsNew)
                        wh.getAsReplaced().add(to);
                    
                    VariantReplacement newVR;
                    if (addToKVL && !rep.isKV() &&
                            (newVR=lud.addUserVariant(rep.getOldWord(), rep.getReplacement()))!=null){
                        addedToKV = true;
                        ReplacementWord newRW = newVR.getReplacement();
                        if (newRW!=null)
                            rep.setReplacementWord("KV",newRW);
                    }
                    
                    undone = false;
                } else {
                    from.addInstance(fi);
                    throw new CannotRedoException();
                }
            } else {
                System.out.println("Error in undo/redo replace, please report"
                        +" this bug.");
                throw new CannotRedoException();
            }
        } else throw new CannotRedoException();
            
    }

    public boolean canUndo() {
        return executed && !undone;
    }

    public boolean canRedo() {
        return undone;
    }
    
    public String getPresentationName() {
        return "Normalise ("+this.ri+")";
    }
    
    public String getActionName() {
        return "Normalise instance";
    }    
    
    public WordHolder getWordHolder() {
        return wh;
    }
}
