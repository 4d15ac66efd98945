/*
 * One tracked touch: its position and whether it moved since the last full pass.
 */
package gesture.pointers;

import gfx.math.vector2.Vector22;

public final class Pointer {
	
	public Vector22 position;
	
	public boolean touched;
	
	public Pointer(float x, float y) {
		
		position = new Vector22();
		position.x = x;
		position.y = y;
	}
	
}
