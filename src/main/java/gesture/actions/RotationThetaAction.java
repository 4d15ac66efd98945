/*
 * Turns horizontal drag of one left-button pointer into the azimuth angular velocity of the
 * trackball host, scaling pixel motion by the physical screen width and frame rate into degrees,
 * then radians.
 */
package gesture.actions;

import com.badlogic.gdx.Gdx;
import app.editor.factory.ScreenSize;
import app.tween.TrackballController;
import app.tween.TrackballController.Binding;
import gesture.pointers.MultiPointerGesture;
import gesture.pointers.PointerListener.PointerButton;
import shader.defaults.ShaderUtils;

/** rotation autour de l'axe de vis
 * 
 * */
public class RotationThetaAction extends GestureAction<MultiPointerGesture> {

	
	public RotationThetaAction(TrackballController host) {
		super(Binding.ROTATION_THETA, host);
	
	}
	
	
	@Override
	public boolean matches(MultiPointerGesture p) {
		
		int count = p.pointerCount();
		
		PointerButton lastButton = p.lastButton;
		
		
		return count == 1 && lastButton == PointerButton.LEFT_MOUSE_BUTTON;
	}

	@Override
	public void apply(MultiPointerGesture gesture) {
		var delta = gesture.centroidDelta;
		
		ScreenSize s = (ScreenSize) ShaderUtils.getCamera();
	
		// Screen width in millimetres from horizontal pixels per inch; for example, 2000 px at 254
		// ppi gives 200 mm.
		final float mm = s.getWidth() / Gdx.graphics.getPpiX() * 25.4f;
		// With delta.x 20, xOffset 1 and 60 fps this gives 7200 / 200 / 60 = 0.6 degrees.
		final float dH = TrackballController.scaledOffset.xOffset * 360.0f * delta.x  / 
				mm / Gdx.graphics.getFramesPerSecond();
	
		
		// The two negations cancel, so speed keeps the sign of dH: a rightward drag gives a
		// positive azimuth.
		final float speed = -dH * -1.0f;
		
		final double radians = Math.toRadians(speed);
		// une vitesse infinie (aucune image par seconde) est ignorée
		if (Double.isFinite(radians)) {
			// Left unchanged when fps is zero, because the division then yields an infinite or NaN
			// value.
			host.angularVelocity.azimuth = radians;
		}

		
	}

}
