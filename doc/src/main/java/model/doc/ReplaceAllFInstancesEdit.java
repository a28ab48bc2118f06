/*
 * Moves every variant instance of one word holder into a replaced-instance holder as a single
 * undoable edit, and can also rewrite the document text. The constructor copies the source
 * instances into fis and builds one ReplacedInstance per copy into ris. It reuses an existing
 * replaced holder whose replacement equals rep, or else creates a new one. execute, redo and undo
 * first change the text (when replaceInText), undoing any already-changed instances if a
 * BadLocationException occurs. They then move the instance sets between holders and report
 * progress through Globals. The executed and undone flags allow one execute, then alternating undo
 * and redo.
 */
package model.doc;

import java.util.TreeSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import model.ConfidenceWeights;
import model.Globals;
import model.SuggestedReplacement;
import model.lookup.LookUpDictionary;
import model.lookup.ReplacementWord;
import model.lookup.VariantReplacement;

public class ReplaceAllFInstancesEdit<F extends VariantInstance> extends AbstractUndoableEdit
        implements ThreadableEdit {
    private static final long serialVersionUID = 1L;
    /**
     * Copy of the source instances taken at construction, so undo can put them back after execute
     * has emptied the source holder.
     */
    private TreeSet<F> fis;
    /**
     * Holds one ReplacedInstance for each element of fis; both sets are filled in the same
     * constructor loop.
     */
    private TreeSet<ReplacedInstance> ris;
    private WordHolder wh;
    private int fromType;
    private InstanceHolder<F> from;
    private InstanceHolder<ReplacedInstance> to;
    private StyledDocument doc;
    private Globals global = Globals.getInstance();
    private String progressMessage;
    private SuggestedReplacement rep;
    private static LookUpDictionary lud = LookUpDictionary.getInstance();
    private boolean replaceInText;
    private boolean addToKVL;
    /**
     * True when no existing replaced holder matched; only then do execute and redo add `to` to the
     * word holder and undo remove it, so a reused holder stays listed.
     */
    private boolean toIsNew = true;
    /**
     * Captured when the edit is built; undo writes it back so the confidence weights' changed flag
     * returns to its earlier state.
     */
    private boolean weightsChangedBefore = ConfidenceWeights.hasChanged();
    /**
     * Together with undone: (false,false) before execute, (true,false) after execute or redo,
     * (true,true) after undo.
     */
    private boolean executed = false;
    private boolean undone = false;
    private boolean addedToKV = false;

    public ReplaceAllFInstancesEdit(WordHolder wh,
            F tempFrom,
            SuggestedReplacement rep,
            StyledDocument doc,
            boolean replaceInText,
            boolean auto,
            boolean addToKVL) throws InvalidInstanceChangeException {
        this.wh = wh;
        this.fromType = tempFrom.getType();
        this.replaceInText = replaceInText;
        this.doc = doc;
        this.addToKVL = addToKVL;
        this.rep = rep;

        // Only type code 101 is accepted; any other source type throws, so no edit object exists
        // for it.
        switch (fromType) {
        case 101:
            // Unchecked cast; a mismatch would only show when instances are read as F.
            this.from = (InstanceHolder<F>) wh.getAsVariant();
            this.to = new InstanceHolder<ReplacedInstance>(wh.getWord(), wh);
        
            // Takes the first non-empty holder whose first instance has a replacement equal to
            // rep; empty holders are skipped because TreeSet.first() on an empty set throws
            // NoSuchElementException.
            for (InstanceHolder<ReplacedInstance> ih:wh.getAsReplaced()){
                if (!ih.isEmpty()
                        && ih.getInstances().first().getReplacement().equals(rep)){
                    to = ih;
                    toIsNew = false;
                    break;
                }
            }
            
            this.fis = new TreeSet<F>();
            this.ris = new TreeSet<ReplacedInstance>();
            for (F fi:from.getInstances()){
                fis.add(fi);
                ris.add(new ReplacedInstance(fi, to, rep, auto));
            }
            // If the source holder has no instances, ris is empty and ris.first() throws
            // NoSuchElementException, so construction fails.
            this.progressMessage = "Normalise all: "+ris.first().toString();
            break;
        default:
            throw new InvalidInstanceChangeException(
                    "From instance type not recognised.");
        }
    }
    
    @Override
    public void execute() throws CannotExecuteException{
        if (!executed){
            if (replaceInText){
                // The progress range is the instance count, and the counter advances once per
                // instance whose text is swapped.
                global.startProgress(ris.size());
                global.writeProgressMessage("Executing: "+this.progressMessage);
                
                int count = 0;
                
                try {
                    for (ReplacedInstance ri:ris) {
                        ri.setupInText(doc);
                        global.setProgressCurrent(++count);
                    }
                } catch (BadLocationException e) {
                    
                    // Rollback reverts only instances flagged as set up, lowering the counter for
                    // each; if this itself fails, that error is shown, and the original failure is
                    // still reported and thrown with the holders untouched.
                    try {
                        for (ReplacedInstance ri:ris) {
                            if (ri.isSetup()) {
                                ri.revertInText(doc);
                                global.setProgressCurrent(--count);
                            }
                        }
                    } catch (BadLocationException ex) {
                        global.showException("Reversing "+progressMessage+
                                " failed.",ex);
                    }
                    global.showException(progressMessage+" failed.", e);
                    throw new CannotExecuteException(progressMessage+" failed.");
                } finally {
                    // Ends the counted progress in both outcomes, before the indeterminate holder
                    // phase starts.
                    global.finishProgress();
                }
            
            }
            global.startIndeterminateProgress();
            global.writeProgressMessage("Executing: "+this.progressMessage);
            // The source holder is emptied rather than trimmed; undo restores it from the fis
            // copy.
            this.from.emptyInstances();
            this.to.addInstances(ris);
            if (this.toIsNew)
                wh.getAsReplaced().add(to);
            
            VariantReplacement newVR;
            // addUserVariant runs only when addToKVL is set and rep is not already KV; a non-null
            // result marks the edit and, if it carries a replacement word, attaches it to rep
            // under "KV".
            if (addToKVL && !rep.isKV() &&
                    (newVR=lud.addUserVariant(rep.getOldWord(), rep.getReplacement()))!=null){
                addedToKV = true;
                ReplacementWord newRW = newVR.getReplacement();
                if (newRW!=null)
                    rep.setReplacementWord("KV",newRW);
            }
            
            // Set only after every step succeeds, so a thrown exception leaves execute callable
            // again.
            executed = true;
            global.finishProgress();
        } else {
            throw new CannotExecuteException("Cannot execute twice.");
        }
    }
    
    @Override
    public void undo() throws CannotUndoException {
        if (executed && !undone) {
            if (replaceInText) {
                global.startProgress(ris.size());
                global.writeProgressMessage("Undoing: "+this.progressMessage);
                
                int count = 0;
                
                try {
                    for (ReplacedInstance ri:ris) {
                        // Each instance puts back its original text, in the same set order as
                        // execute.
                        ri.revertInText(doc);
                        global.setProgressCurrent(++count);
                    }
                    
                } catch (BadLocationException e) {
                    // Rollback sets up again only the instances already reverted, so the text
                    // returns to its executed state before CannotUndoException is thrown.
                    try {
                        for (ReplacedInstance ri:ris) {
                            if (ri.isReverted()) {
                                ri.setupInText(doc);
                                global.setProgressCurrent(--count);
                            }
                        }
                    } catch (BadLocationException ex) {
                        global.showException("Reversing undo "+progressMessage+
                                " failed.",ex);
                    }
                    global.showException("Undoing "+progressMessage+" failed.", 
                            e);
                    throw new CannotUndoException();
                } finally {
                    global.finishProgress();
                }
                
            }
            global.startIndeterminateProgress();
            global.writeProgressMessage("Undoing: "+this.progressMessage);
            // Only ris is removed, so a reused holder keeps the instances it held before this
            // edit.
            this.to.removeInstances(ris);
            this.from.addInstances(fis);
            if (this.toIsNew)
                wh.getAsReplaced().remove(to);

            DocumentModel.confidenceWeights.setHasChanged(weightsChangedBefore);
            undone = true;
            global.finishProgress();

        } else throw new CannotUndoException();
    }

    @Override
    public void redo() throws CannotRedoException {
        // Needs only the undone flag, since undo sets it only after a successful execute.
        if (undone) {
            if (replaceInText) {
                global.startProgress(ris.size());
                global.writeProgressMessage("Redoing: "+this.progressMessage);
                
                int count = 0;
                
                try {
                    for (ReplacedInstance ri:ris) {
                        ri.setupInText(doc);
                        global.setProgressCurrent(++count);
                    }
                } catch (BadLocationException e) {
                    
                    try {
                        for (ReplacedInstance ri:ris) {
                            if (ri.isSetup()) {
                                ri.revertInText(doc);
                                global.setProgressCurrent(--count);
                            }
                        }
                    } catch (BadLocationException ex) {
                        global.showException("Reversing redo "+progressMessage+
                                " failed.",ex);
                    }
                    global.showException("Redoing "+progressMessage+" failed.", 
                            e);
                    
                    throw new CannotRedoException();
                } finally {
                    global.finishProgress();
                }
            
            }
            global.startIndeterminateProgress();
            global.writeProgressMessage("Redoing: "+this.progressMessage);
            // Removes just the fis instances, where execute emptied the whole holder.
            this.from.removeInstances(fis);
            this.to.addInstances(ris);
            if (this.toIsNew)
                wh.getAsReplaced().add(to);
            
            VariantReplacement newVR;
            // Repeats the dictionary step from execute with the same conditions.
            if (addToKVL && !rep.isKV() &&
                    (newVR=lud.addUserVariant(rep.getOldWord(), rep.getReplacement()))!=null){
                addedToKV = true;
                ReplacementWord newRW = newVR.getReplacement();
                if (newRW!=null)
                    rep.setReplacementWord("KV",newRW);
            }
            // Clearing undone makes canUndo true again, because executed stays true.
            undone = false;
            global.finishProgress();

        } else throw new CannotRedoException();
    }

    
    public boolean canUndo() {
        return executed && !undone;
    }

    
    public boolean canRedo() {
        return undone;
    }

    
    /**
     * Built in the constructor from the first replaced instance, e.g. "Normalise all: vnto ->
     * unto".
     */
    public String getPresentationName() {
        return this.progressMessage;
    }

    public String getActionName() {
        return "Normalise all";
    }

}
