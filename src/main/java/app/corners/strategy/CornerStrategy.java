package app.corners.strategy;

import geometry.math.Point3D;
import boofcv.struct.image.GrayU8;

/**
 * A strategy writes up to four points into the corners array and returns true only when it filled
 * them.
 */
public abstract class CornerStrategy {

	/**
	 * Checked inside the strategies' loops; once true, detect returns false with the corners
	 * possibly partly written.
	 */
	public boolean cancelled;

	public CornerStrategy() {
		this.cancelled = false;
	}

	public abstract boolean detect(final GrayU8 binaryImage, final Point3D[] corners);

}
