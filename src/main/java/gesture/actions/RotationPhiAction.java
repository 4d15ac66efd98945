/*
 * Turns vertical drag of one left-button pointer into the polar angular velocity of the trackball
 * host, converting the centroid's pixel motion to degrees per frame, then to radians.
 */
package gesture.actions;

import com.badlogic.gdx.Gdx;
import app.editor.factory.ScreenSize;
import app.tween.TrackballController;
import app.tween.TrackballController.Binding;
import gesture.pointers.MultiPointerGesture;
import gesture.pointers.PointerListener.PointerButton;
import shader.defaults.ShaderUtils;

public class RotationPhiAction extends GestureAction<MultiPointerGesture> {

	
	public RotationPhiAction(TrackballController host) {
		super(Binding.ROTATION_PHI, host);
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
	
		// Screen height in millimetres. For example, 1000 px at 254 ppi gives 100 mm; with delta.y
		// 10, xOffset 1 and 60 fps, dH is 3600 / 100 / 60 = 0.6 degrees.
		final float mm = s.getHeight() / Gdx.graphics.getPpiY() * 25.4f;
		final float dH = TrackballController.scaledOffset.xOffset * 360.0f * delta.y  / 
				mm / Gdx.graphics.getFramesPerSecond();
	
		
		// The sign is flipped, so a downward drag of +10 px gives -0.6 degrees.
		final float speed = -dH * 1.0f;
		
		final double radians = Math.toRadians(speed);
		// une vitesse infinie (aucune image par seconde) est ignorée
		if (Double.isFinite(radians)) {
			host.angularVelocity.polar = radians;
		}

		
	}

}
