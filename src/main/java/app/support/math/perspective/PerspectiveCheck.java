/*
 * Compares the two pairs of opposite side lengths of a four-corner quad. The quad counts as
 * ambiguous only when both pairs fall within the tolerance.
 */
package app.support.math.perspective;

import geometry.math.Point3D;

/**
 * Tells whether four detected page corners leave the page's orientation open: when both pairs of
 * opposite sides have nearly the same length, the quad is close to a parallelogram, the view is
 * close to head-on, and a pose computed from it can flip.
 */
public final class PerspectiveCheck {

	private PerspectiveCheck() {
	}

	/**
	 * @param corners   the four corners, in order around the quad
	 * @param tolerance largest relative length difference of opposite sides still seen as equal
	 */
	public static boolean isAmbiguous(Point3D[] corners, double tolerance) {
		// Malformed input, such as a missing array, the wrong count or a null corner, is reported
		// as not ambiguous instead of throwing.
		if (corners == null || corners.length != 4) {
			return false;
		}
		for (Point3D corner : corners) {
			if (corner == null) {
				return false;
			}
		}
		return sameLength(corners[0].distanceTo(corners[1]), corners[2].distanceTo(corners[3]), tolerance)
				&& sameLength(corners[1].distanceTo(corners[2]), corners[3].distanceTo(corners[0]), tolerance);
	}

	private static boolean sameLength(float a, float b, double tolerance) {
		float longest = Math.max(a, b);
		// Measures the difference relative to the longer side. For example, 10 and 9 with
		// tolerance 0.1 gives 1/10 = 0.1, which counts as equal. Two zero lengths also count as
		// equal, and the division by zero is never reached.
		return longest <= 0 || Math.abs(a - b) / longest <= tolerance;
	}
}
