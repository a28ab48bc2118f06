/*
 * Callback reporting that an instance's start position has moved.
 */
package model.doc;

import javax.swing.text.Position;

public interface InstanceStartMovedListener {
	public void instanceStartMoved(Position startDelta, Position startUpToEndDelta, Instance instance);
}
