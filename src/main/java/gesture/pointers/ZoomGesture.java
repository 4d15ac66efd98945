/*
 * Tracks touch pointers by id and measures how far they spread around their centroid to drive a
 * pinch zoom. touchDown and touchUp change the pointer map and call updateState. touchDragged
 * moves one pointer and, once every pointer has moved, recomputes zoom and centroid and decides
 * whether to start, update or stop, notifying gestureListeners in that order.
 */
package gesture.pointers;

import app.collections.InnerArray;
import gfx.math.vector2.Vector22;
import app.assets.Assets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ZoomGesture implements PointerListener<ZoomGesture> {
	
	
	
	/**
	 * Les listeners à averti des différents instants du geste, début, mise à
	 * jour et fin
	 */
	public final Collection<GestureListener<ZoomGesture>> gestureListeners;
	
	/**
	 * Associe un identifiant à un pointer
	 */
	public final Map<Integer, Pointer> pointers;
	
	public final Pointer centroid;
	
	public final Vector22 centroidDelta;
	
	
	/** mis à vrai quand le geste a démarré */
	public boolean started;
	
	
	public float previousZoom;
	
	public float zoom;
	
	
	public ZoomGesture() {
		gestureListeners = new InnerArray<>(16);
		pointers = new HashMap<>();
		centroid = new Pointer(0f, 0f);
		centroidDelta = new Vector22();
	}
	
	
	@Override
	public void touchUp(int x, int y, int pointer, PointerButton button) {
		pointers.remove(pointer);
		updateState();
	}
	
	@Override
	public void touchDown(int x, int y, int pointer, PointerButton button) {
		pointers.put(pointer, new Pointer(x, y));
		updateState();
	}
	
	public final void notifyStart() {
		for (GestureListener<ZoomGesture> d: gestureListeners)
			d.onStart(this);
	}
	
	public final void notifyStop() {
		for (GestureListener<ZoomGesture> d: gestureListeners)
			d.onStop(this);
	}
	
	
	public final void updateState() {
		computeZoom();
		final boolean wasStarted = started;
		// Resetting previousZoom makes the next drag measure its change from the new pointer set,
		// not from the spread before a finger was added or lifted.
		previousZoom = zoom;
		if (wasStarted) {
			started = false;
			notifyStop();
		}
		// An active gesture is stopped, then restarted only if the spread still exceeds
		// clicPrecision; a gesture that was not started never starts here.
		if (zoom > Assets.settings.clicPrecision && wasStarted) {
			started = true;
			notifyStart();
		}
		
		for (var d: pointers.values()) {
			d.touched = false;
		}
	}
	
	public final void computeZoom() {
		
		// Saved before the empty check, so with no pointers zoom keeps its old value and
		// previousZoom equals it.
		previousZoom = zoom;
		
		if (pointers.isEmpty()) {
			centroid.position.setAll(0.0f);
			centroidDelta.setAll(0.0f);
			return;
		}
		
		centroidDelta.set(centroid.position);
		
		
		centroid.position.setAll(0.0f);
		
		for (var d: pointers.values()) {
			centroid.position.addVector(d.position);
		}
		
		centroid.position.multiply(1.0f / (float) pointers.size());
		
		// centroidDelta becomes the new centroid minus the old one.
		centroidDelta.multiply(-1.0f);
		centroidDelta.addVector(centroid.position);
		
		float distanceX = 0f;
		float distanceY = 0f;
		
		for (var d: pointers.values()) {
			distanceX += Math.abs(d.position.x - centroid.position.x);
			distanceY += Math.abs(d.position.y - centroid.position.y);
		}

		distanceX /= pointers.size();
		distanceY /= pointers.size();
		
		// For pointers at (0,0) and (6,8): the centroid is (3,4), the mean offsets are 3 and 4,
		// and zoom is 5. A single pointer always gives 0.
		zoom = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
		
	}
	
	
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		
		// Ids that never had a touchDown are ignored.
		var d = pointers.get(pointer);
		
		if (d != null) {
			d.position.x = x;
			d.position.y = y;
			d.touched = true;
			
			boolean run = true;
			for (var g: pointers.values()) {
				run &= g.touched;
			}
			
			// The measurement waits until every pointer has a new position, so a two-finger pinch
			// is measured once per pair of moves.
			if (run) {
				
				final float clicPrecision = Assets.settings.clicPrecision;
				
				
				
				computeZoom();
				
				final boolean zoomLarge = zoom > clicPrecision * 0.2f;
				final boolean zoomMoved = Math.abs(zoom - previousZoom) > clicPrecision * 0.2f;
				// All three tests must hold: fingers apart, spread changing by more than a fifth
				// of clicPrecision, and centroid nearly fixed, so a two-finger pan does not count
				// as a zoom.
				final boolean centroidStill = centroidDelta.len() < clicPrecision * 1f;

				
				if ( zoomLarge && zoomMoved && centroidStill ) {
					
					if (!started) {
						started = true;
						notifyStart();
					}
					for (GestureListener<ZoomGesture> g: gestureListeners)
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
		// Lets the caller know whether a pinch is in progress after this move.
		return started;
	}
	
}
