/*
 * Lets the tween engine animate the scale of a FlipWidget's readout. Tween type 1 reads one value
 * from readout.scale and writes it back through setScale3.
 */
package app.tween;

import aurelienribon.tweenengine.TweenAccessor;

import app.ui.flip.FlipWidget;

public class CameraTweenAccessor implements TweenAccessor {

	@Override
	public int getValues(final Object target, final int tweenType, final float[] returnValues) {
		final FlipWidget label = (FlipWidget)target;
		// tween type 1 animates the readout's value
		if (tweenType == 1) {
			returnValues[0] = label.readout.scale;
			return 1;
		}
		// Any other tween type reports zero values and changes nothing.
		return 0;
	}

	@Override
	public void setValues(final Object target, final int tweenType, final float[] newValues) {
		final FlipWidget label = (FlipWidget)target;
		if (tweenType == 1) {
			final float value = newValues[0];
			label.readout.setScale3(value);
		}
	}

}
