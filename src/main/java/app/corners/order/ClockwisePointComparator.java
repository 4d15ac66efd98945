package app.corners.order;

import java.util.Comparator;

import geometry.math.Point3D;

/**
 * Orders points by angle around origin, with points whose x is at or right of the origin first.
 */
public class ClockwisePointComparator implements Comparator {

	public Point3D origin;

	public ClockwisePointComparator(Point3D origin) {
		this.origin = origin;
	}

	// retorna:
	// -1 : si p1 es anterior a p2
	//  1 : si p2 es anterior a p1
	@Override
	public int compare(Object o1, Object o2) {
		Point3D p1 = (Point3D) o1;
		Point3D p2 = (Point3D) o2;
		boolean comparison;

		if (p1.x - this.origin.x >= 0 && p2.x - this.origin.x < 0)
			comparison = true;
		else if (p1.x - this.origin.x < 0 && p2.x - this.origin.x >= 0)
			comparison = false;
		else if (p1.x - this.origin.x == 0 && p2.x - this.origin.x == 0) {
			if (p1.y - this.origin.y >= 0 || p2.y - this.origin.y >= 0)
				comparison = p1.y > p2.y;
			else
				comparison = p2.y > p1.y;
		} else {
			// compute the cross product of vectors (O -> P1) and (O -> P2)
			int det = (int) ((p1.x - this.origin.x) * (p2.y - this.origin.y)
					- (p2.x - this.origin.x) * (p1.y - this.origin.y));
			if (det < 0)
				comparison = true;
			else if (det > 0)
				comparison = false;
			else {
				// O -> P1 and O -> P2 are in same line
				// so check which is nearer to origin
				int d1 = (int) ((p1.x - origin.x) * (p1.x - origin.x) + (p1.y - origin.y) * (p1.y - origin.y));
				int d2 = (int) ((p2.x - origin.x) * (p2.x - origin.x) + (p2.y - origin.y) * (p2.y - origin.y));
				// For points on the same ray, the one farther from the origin sorts after.
				comparison = d1 > d2;
			}
		}

		// Never returns 0, even for equal points.
		return comparison ? 1 : -1;
	}

}
