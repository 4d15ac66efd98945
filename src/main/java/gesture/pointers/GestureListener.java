/*
 * Callbacks a gesture fires at start, update and stop, passing its state.
 */
package gesture.pointers;

public interface GestureListener<GestureData> {
	
	void onUpdate(GestureData g);
	
	void onStop(GestureData g);
	
	void onStart(GestureData g);
	
}
