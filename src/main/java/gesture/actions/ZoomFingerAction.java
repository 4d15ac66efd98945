/*
 * Converts centroid motion of a multi-pointer gesture into a radial velocity on the host.
 */
package gesture.actions;

import app.tween.TrackballController;
import app.tween.TrackballController.Binding;
import gesture.pointers.MultiPointerGesture;

public class ZoomFingerAction extends GestureAction<MultiPointerGesture> {

	
	public ZoomFingerAction(TrackballController host) {
		super(Binding.ZOOM_FINGER, host);
	}
	
	@Override
	public boolean matches(MultiPointerGesture p) {
		
		return false;
		
	}

	@Override
	public void apply(MultiPointerGesture data) {
		var delta = data.centroidDelta;
		final float dz = delta.len();
		// For a delta of (3, 4), the length is 5 and y is positive, so sign is -5 and radius
		// becomes -25 times zOffset.
		final float sign = delta.y > 0f ? -dz * 1.0f : dz;
		
		host.angularVelocity.radius = sign * 5.0f * TrackballController.scaledOffset.zOffset;

	}

}
