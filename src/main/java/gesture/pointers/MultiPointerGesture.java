package gesture.pointers;

import app.collections.InnerArray;
import gfx.math.vector2.Vector22;
import app.assets.Assets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracks every active pointer and moves their centroid; listeners see start, update and stop.
 */
public final class MultiPointerGesture implements PointerListener<MultiPointerGesture> {
	
	/**
	 * Les listeners à averti des différents instants du geste, début, mise à
	 * jour et fin
	 */
	public final Collection<GestureListener<MultiPointerGesture>> gestureListeners;
	
	/**
	 * Associe un identifiant à un pointer
	 */
	public final Map<Integer, Pointer> pointers;
	
	/**
	 * Mean position of all pointers, or (0,0) when none remain.
	 */
	public final Pointer centroid;
	
	/**
	 * Centroid movement since the last recompute, e.g. (10,10) to (13,14) gives (3,4), length 5.
	 */
	public final Vector22 centroidDelta;
	
	
	/** mis à vrai quand le geste a démarré */
	public boolean started;
	
	/**
	 * Button of the latest touchDown, read by the actions to pick pan or rotation.
	 */
	public PointerButton lastButton;
	
	
	public MultiPointerGesture() {
		gestureListeners = new InnerArray<>(16);
		pointers = new HashMap<>();
		centroid = new Pointer(0f, 0f);
		centroidDelta = new Vector22();
		lastButton = null;
	}
	
	
	@Override
	public void touchUp(int x, int y, int pointer, PointerButton button) {
		pointers.remove(pointer);
		// Forgets the button only when the same button caused this event.
		if (lastButton == button) lastButton = null;
		// Recomputes the centroid so the next drag compares against the new pointer set.
		updateState();
	}
	
	@Override
	public void touchDown(int x, int y, int pointer, PointerButton button) {
		pointers.put(pointer, new Pointer(x, y));
		lastButton = button;
		updateState();
	}
	
	public final void notifyStart() {
		for (GestureListener<MultiPointerGesture> d: gestureListeners)
			d.onStart(this);
	}
	
	public final void notifyStop() {
		for (GestureListener<MultiPointerGesture> d: gestureListeners)
			d.onStop(this);
	}
	
	public int pointerCount() {
		return pointers.size();
	}
	
	/** Réinitialise l'état du geste*/
	public final void updateState() {
		updateCentroid();
		final boolean wasStarted = started;
		if (wasStarted) {
			started = false;
			notifyStop();
		}
		// A running gesture restarts only while pointers remain; with none it stays stopped.
		if (wasStarted && !pointers.isEmpty()) {
			started = true;
			notifyStart();
		}
		
		// Clears the marks so the next evaluation waits for every pointer to move again.
		for (var d: pointers.values()) {
			d.touched = false;
		}
	}
	
	public final void updateCentroid() {

		if (pointers.isEmpty()) {
			centroidDelta.setAll(0.0f);
			centroid.position.setAll(0.0f);
			return;
		}
		
		
		
		// Saves the old centroid here before it is overwritten below.
		centroidDelta.set(centroid.position);
		
		
		centroid.position.setAll(0.0f);
		
		for (var d: pointers.values()) {
			centroid.position.addVector(d.position);
		}
		
		centroid.position.multiply(1.0f / pointers.size());
		
		// Delta = new - old, computed as -old + new in the same vector.
		centroidDelta.multiply(-1.0f);
		centroidDelta.addVector(centroid.position);
	}
	
	/**
	 * Met à jour la position du pointeur, puis le geste quand tous les
	 * pointeurs ont bougé
	 * 
	 * @param x
	 *            la position du curseur au temps courant
	 * @param y
	 *            la position du curseur au temps courant
	 * @param pointer
	 *            l'identifiant du pointeur
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		

		var d = pointers.get(pointer);
	
		if (d != null) {
			d.position.x = x;
			d.position.y = y;
			d.touched = true;
			
			boolean run = true;
			// The gesture is evaluated only once every pointer has moved, so a multi-finger move
			// counts as one step.
			for (var g: pointers.values()) {
				run &= g.touched;
			}
			
			if (run) {
				
				updateCentroid();
		
				// Movement under a fifth of the click precision counts as still and stops a
				// running gesture.
				if (centroidDelta.len() > Assets.settings.clicPrecision * 0.2f) {
					if (!started) {
						started = true;
						notifyStart();
					}
					for (GestureListener<MultiPointerGesture> g: gestureListeners)
						g.onUpdate(this);
				} else if (started) {
					started = false;
					notifyStop();
				}
				
				for (var f: pointers.values()) {
					f.touched = false;
				}
			}
		}
		return started;
	}
	
}
