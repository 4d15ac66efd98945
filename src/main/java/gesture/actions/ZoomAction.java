/*
 * Maps pinch spread changes from ZoomGesture to a radial velocity on the trackball host.
 */
package gesture.actions;

import app.render.scene2.Pointer;
import app.tween.TrackballController;
import app.tween.TrackballController.Binding;
import gesture.pointers.ZoomGesture;

public final class ZoomAction extends GestureAction<ZoomGesture> {

	
	public ZoomAction(TrackballController host) {
		super(Binding.ZOOM_FINGER, host);
	}
	
	@Override
	public boolean matches(ZoomGesture p) {
		
		return true;
		
	}

	@Override
	public void apply(ZoomGesture gesture) {
		
		
		
		final Pointer view = host.view;
		
		final float w = view.getWidth();
		final float h = view.getHeight();
		
		// Screen diagonal; for example, 300 by 400 gives 500.
		final float d = (float) Math.sqrt(h * h + w * w);
		
		// A spread growth of 10 on that screen gives dz = -0.02.
		final float dz = (gesture.zoom - gesture.previousZoom) / d * -1.0f;
		
		// le déplacement final
		final float dh = dz * view.getPosition().len() * 5.0f * TrackballController.scaledOffset.zOffset;
		
		
		host.angularVelocity.radius = dh;
		
	}

}
