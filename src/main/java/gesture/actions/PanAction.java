package gesture.actions;

import gfx.math.vector3.Vector32;
import app.render.scene2.Pointer.Camera2;
import app.tween.TrackballController;
import app.tween.TrackballController.Binding;
import gesture.pointers.MultiPointerGesture;
import gesture.pointers.PointerListener.PointerButton;

public class PanAction extends GestureAction<MultiPointerGesture> {

	
	public PanAction(TrackballController host) {
		super(Binding.PAN, host);
	}
	
	
	@Override
	public boolean matches(MultiPointerGesture p) {
		
		final int count = p.pointerCount();
		final PointerButton lastButton = p.lastButton;
		
		// Two fingers, or one pointer whose last button was the right mouse button.
		return (count == 2) ||
				(count == 1 && lastButton == PointerButton.RIGHT_MOUSE_BUTTON);
	}

	@Override
	public void apply(MultiPointerGesture data) {
		
		
		// Assumes the host view is a Camera2.
		Camera2 view = (Camera2) host.view;
		
		// le déplacement du centre du geste
		var delta = data.centroidDelta;
		
		// la hauteur du plan de projection
		final float h = (float)
				(Math.tan(Math.toRadians( 
						view.getFieldOfView()) * 0.5) * view.getNear() * 2);
		
		final float aspect = view.getWidth() / view.getHeight();
		
		final float fovW = h * aspect;
		
		// Converts pixel movement into near-plane units, using the fraction of the screen covered
		// times the plane size.
		final float dx = (delta.x / view.getWidth() * fovW);
		final float dy = (delta.y / view.getHeight() * h);
		
		// le point visé par la camera
		final Vector32 focus = host.camera.getTargetPosition(null);
		
		// la position du point d'ancrage
		final Vector32 dd = new Vector32(focus);
		
		// soustrayons la position actuelle de la camera à la position du point
		// d'ancrage
		dd.subVector(view.getPosition());
		
		
		// on calcule la distance entre la camera et le point d'ancrage
		final float l = dd.len();
		// Scales from the near plane out to the focus distance by similar triangles: distance /
		// near.
		final float mx = dx * l / view.getNear();
		final float my = dy * l / view.getNear();
	
		host.panVelocity.x = mx * 1.0f;
		host.panVelocity.y = my * 1.0f;
		host.panVelocity.z = 0.0f;
		
	}

}
