package model.doc;

import java.util.Collection;

import javax.swing.text.Position;

/**
 * Listens for changes to the text of a Replaceable, allowing entities,
 * ignored text and instances in a range to be removed and later restored.
 */
public interface ReplacementListener {

    /**
     * Removed items are returned so the caller can hand them back to the matching restore method.
     */
    Collection<Entity> removeEntities(Position start,Position end);

    /**
     * offset shifts each restored item's position.
     */
    void restoreEntities(Collection<Entity> entities, int offset); 
    
    Collection<IgnorableText> removeIgnored(Position start,Position end);
    
    void restoreIgnored(Collection<IgnorableText> ignored, int offset);
    
    Collection<Instance> removeInstances(Position start,Position end);
    
    void restoreInstances(Collection<Instance> instances, int offset);
    
}
