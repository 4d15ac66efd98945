package gesture.actions;

import app.tween.TrackballController;
import gesture.pointers.GestureListener;
import gesture.pointers.PointerListener;

/**
 * Maps a detector's events onto a trackball controller; only one binding owns the controller at a
 * time through pendingMode.
 */
public abstract class GestureAction<Detector extends PointerListener> implements GestureListener {
	
	public final TrackballController.Binding mode;
	
	public final TrackballController host;
	
	public GestureAction(
			final TrackballController.Binding mode,
			final TrackballController host) {
	
		this.mode = mode;
		this.host = host;
	}
	
	
	
	
	/**
	 * True when the detector's current state calls for this action.
	 */
	public abstract boolean matches(Detector p);
	
	public abstract void apply(Detector data);



	/**
	 * Detector is unchecked here; a listener registered on the wrong detector fails at this cast.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onUpdate(Object data) {
		
		final Detector detector = (Detector) data;
		
		// si le trackball controller n'est pas actif on ne fait rien
		if (!host.active) return;

		// le trackball controller actif s'approprie le bouton
		if (host.pendingMode == null) {
			host.pendingMode = mode.mode;
		}
		
		// si je ne me suis pas approprié l'événement,
		// je ne répond pas non plus
		if (host.pendingMode != mode.mode) return;
		
		// si mon énoncé logique n'est pas vrai
		// je refuse d'agir
		if ( !matches(detector)) return;
		

		apply(detector);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onStart(Object data) {
		
		final Detector detector = (Detector) data;
		
		// si le trackball controller n'est pas actif on ne fait rien
		if (!host.active) return;
		// le trackball controller n'est pas occupé on peut prendre possession
		// du geste
		if (host.pendingMode != null) return;
		
		// on si on ne correspond pas l'appropriation ne se fait pas non plus
		if (!matches(detector)) return;
		
		// si le controlleur est libre on amorce l'appropriation
		host.pendingMode = mode.mode;
		
	}
	
	
	
	@Override
	public void onStop(Object data) {
		
		// si on ne possède pas le controlleur on peut ignorer l'événement
		
		// sinon on relâche le trackball controller
		if (!host.active) return;
		// Only the owner releases the controller, so another binding stopping cannot free it.
		if (host.pendingMode != mode.mode) return;
		host.pendingMode = null;
		
	}
	
}
