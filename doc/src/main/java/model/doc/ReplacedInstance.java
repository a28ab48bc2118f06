/*
 * A ReplacedInstance stands where a VariantInstance was and shows the replacement string while
 * keeping the original. setupInText swaps the variant's text for the replacement in a
 * StyledDocument. While it does so, it lifts entities and ignorable text in that range through the
 * global ReplacementListener. revertInText swaps the text back and restores the lifted entities.
 * The setup and reverted flags record which of the two last completed, and the edits use them for
 * rollback. insertXMLTags wraps the text in a normalised element whose orig attribute rebuilds the
 * original, with replaced entities put back.
 */
package model.doc;

import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

import model.Globals;
import model.SuggestedReplacement;

/**
 * Word replacements
 */
public class ReplacedInstance extends Instance {
    private SuggestedReplacement replacement;
    private String replacementString;
    private VariantInstance previousInstance;
    private static Globals global = Globals.getInstance();
    /**
     * Entities lifted by setupInText; revertInText restores them and resets this to null.
     */
    private Collection<Entity> entitiesRemoved = null;
    /**
     * Document offset where setupInText swapped the text; used to turn saved entity starts into
     * positions relative to this word.
     */
    private int restorePos;
    private boolean setup = false;
    private boolean reverted = false;
    private boolean auto;
    
    /**
     * Creates a new word replacement at the location of the specified variant
     * with the given replacement which is added to the given instance holder.
     * 
     * @param instance the variant instance to replace
     * @param instanceHolder the holder to place this replacement instance in
     * @param replacement the replacement to use
     * @param auto whether the replacement was made automatically
     */
    public ReplacedInstance(VariantInstance instance,
            InstanceHolder<ReplacedInstance> instanceHolder,
            SuggestedReplacement replacement,
            boolean auto){
        super(instance);
        this.instanceHolder = instanceHolder;

        // Rejects a null replacement before setCapitalization would dereference it.
        if (replacement == null)
            throw new NullPointerException("Replacement Null");

        this.replacement = replacement;
        // The capitalization is applied before the string is read, so replacementString already
        // carries it.
        replacement.setCapitalization(capitalization);
        replacementString = replacement.getReplacementString();
        previousInstance = instance;
        this.auto = auto;
    }

    public String getDisplayString() {
        return replacementString;
    }

    public boolean isXMLRequired() {
        return true;
    }
    
    public void insertXMLTags(Document doc) throws BadLocationException {
        String variant = getOriginal();
        // Each replaced entity's saved start minus restorePos gives its index in the word; offset
        // adds up length changes, e.g. restorePos 100, entity at 105 with original "&amp;" and
        // replacement "&" splices at 5, and offset becomes 4.
        if (entitiesRemoved!=null && !entitiesRemoved.isEmpty()){
            int offset = 0;
            for (Entity entity:entitiesRemoved){
                if (entity.isReplaced()){
                    int posInString = entity.getSavedStartInt()-restorePos;
                    variant = variant.substring(0,posInString+offset)
                            +entity.getOriginal()+
                            variant.substring(posInString+offset+
                                    entity.getReplacement().length());
                    offset += entity.getOriginal().length()
                            -entity.getReplacement().length();
                }
            }
        }
        String xml = "<normalised orig=\""+variant
                +"\" auto=\""+auto+"\">";
        super.insertXMLTags(doc,xml,"</normalised>");
    }

    public String toString() {
        return this.getOriginal()+" -> "+this.replacementString;
    }


    public String revertString() {
        return this.getOriginal()+" <- "+this.replacementString;
    }
    
    public void setupInText(StyledDocument doc) throws BadLocationException {
        this.setStart(previousInstance.getStart());
        entitiesRemoved = global.getGlobalReplacementListener()
                .removeEntities(previousInstance.getStart(), previousInstance.getEnd());
        AttributeSet atts = getAttributesAtStart(doc);
        int startInt = getStartOffset();
        // The variant's start is saved before the remove and insert and restored after, and
        // ignorable text is lifted and put back around the same edit.
        previousInstance.saveStart();
        Collection<IgnorableText> ignoredRemoved = global.getGlobalReplacementListener().removeIgnored(previousInstance.getStart(), previousInstance.getEnd());
        doc.remove(startInt, getOriginal().length());
        doc.insertString(startInt, replacementString, atts);
        global.getGlobalReplacementListener().restoreIgnored(ignoredRemoved, 0);
        previousInstance.restoreStart(doc,0);
        this.setStart(previousInstance.getStart());
        // Saved for revertInText and insertXMLTags to rebase entity positions.
        restorePos = startInt;
        setup = true;
        reverted = false;
    }
    
    public void revertInText(StyledDocument doc) throws BadLocationException {
        AttributeSet atts = getAttributesAtStart(doc);
        int startInt = getStartOffset();
        this.saveStart();
        // Both starts are saved so that both instances can be re-anchored after the text swap.
        previousInstance.saveStart();
        Collection<IgnorableText> ignoredRemoved = global.getGlobalReplacementListener().removeIgnored(this.getStart(), this.getEnd());
        doc.remove(startInt, replacementString.length());
        doc.insertString(startInt, getOriginal(), atts);
        global.getGlobalReplacementListener().restoreIgnored(ignoredRemoved, 0);
        this.restoreStart(doc,0);
        previousInstance.restoreStart(doc,0);
                
        // The shift is the distance the word moved since setup, e.g. set up at 100 and now at 130
        // gives 30.
        global.getGlobalReplacementListener().restoreEntities(entitiesRemoved, startInt-restorePos);
        entitiesRemoved = null;
        reverted = true;
        setup = false;
    }
    
    private AttributeSet getAttributesAtStart(StyledDocument doc){
        return doc.getCharacterElement(getStartOffset()).getAttributes();
    }
    
    public SuggestedReplacement getReplacement(){
        return replacement;
    }
    
    public String getReplacementString(){
        return replacementString;
    }
    
    public int compareAlphabeticallyTo(Instance other){
        int c;
        
        if ((c=super.compareAlphabeticallyTo(other))==0){
            // Words that compare equal by original text are ordered by replacement, ignoring case.
            return replacementString
                .compareToIgnoreCase(((ReplacedInstance) other).replacementString);
        }
        
        return c;
    }

    /**
     * Return the type
     * 
     * Returns the replaced instance type.
     */
    @Override
    public int getType() {
        return 102;
    }

    /**
     * Return the instance which was replaced.
     * 
     * @return the variant instance which has been replaced
     */
    public VariantInstance getPreviousInstance() {
        return previousInstance;
    }

    /**
     * Holder membership is handled by the edits through InstanceHolder calls, so these hooks do
     * nothing.
     */
    @Override
    public boolean removeSelfFromHolder() {
        return false;
    }
    
    @Override
    public void addSelfToHolder() {
    }
    
    public boolean isSetup(){
        return setup;
    }
    
    public boolean isReverted(){
        return reverted;
    }
}
