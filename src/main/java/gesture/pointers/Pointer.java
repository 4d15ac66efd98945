package gesture.pointers;

import app.gfx.math.vector2.Vector2;

/**
 * One tracked pointer; touched marks that it moved since the last gesture evaluation.
 */
public final class Pointer {
	
	public Vector2 position;
	
	public boolean touched;
	
	/**
	 * Allocates its own vector, so two pointers never share a position.
	 */
	public Pointer(float x, float y) {
		
		position = new Vector2();
		position.x = x;
		position.y = y;
	}
	
}
