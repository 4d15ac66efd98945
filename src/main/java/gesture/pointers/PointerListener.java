package gesture.pointers;

/**
 * Receives raw pointer events; Data is the type of the gesture state the implementation exposes.
 */
public interface PointerListener<Data> {
	

	void touchDown(int x, int y, int pointer, PointerButton button);

	void touchUp(int x, int y, int pointer, PointerButton button);

	/**
	 * Called when a finger or the mouse was dragged.
	 * 
	 * @param x
	 * @param y
	 * @param pointer
	 *            the pointer for the event.
	 * @return whether the gesture is in progress
	 */
	boolean touchDragged(int x, int y, int pointer);
	
	/**
	 * Which mouse button produced a press or release.
	 */
	public static enum PointerButton {
		
		LEFT_MOUSE_BUTTON, RIGHT_MOUSE_BUTTON, MIDDLE_MOUSE_BUTTON;
	}
	
	
}
