/*
 * Finds corners as the points where straight lines cross. Lines come from a polar Hough transform
 * on a float copy of the image, and each pair of lines is intersected. Points outside the image
 * are dropped, and so is any point within 10 pixels of an earlier one. The method succeeds only
 * when exactly four points remain. In verbose mode the image and the lines are sent as a "lines"
 * event.
 */
package app.corners.strategy;

import java.util.ArrayList;
import java.util.List;

import app.vellafen.VellafenARSystem;
import geometry.math.Point3D;
import boofcv.struct.image.GrayU8;

public class HoughCornerStrategy extends CornerStrategy {

	public HoughCornerStrategy() {
		super();
	}

	@Override
	public boolean detect(final GrayU8 binaryImage, Point3D[] corners) {
		boofcv.struct.image.GrayF32 hImg = boofcv.core.image.ConvertImage.convert(binaryImage.clone(), (boofcv.struct.image.GrayF32) null);

		final boofcv.factory.feature.detect.line.ConfigHoughPolar houghConfig = new boofcv.factory.feature.detect.line.ConfigHoughPolar(2, 30, 2, Math.PI / 180, 25, 4);

		List<georegression.struct.line.LineParametric2D_F32> lines = boofcv.factory.feature.detect.line.FactoryDetectLineAlgs
				.houghPolar(houghConfig, boofcv.struct.image.GrayF32.class, boofcv.struct.image.GrayF32.class).detect(hImg);

		if (VellafenARSystem.getInstance().verbose)
			VellafenARSystem.getInstance().dispatchEvent("lines", binaryImage, lines);

		ArrayList<Point3D> cs = new ArrayList<>();

		// intersect every pair of detected lines and keep the points inside the image
		int i, j;
		for (i = 0; i < lines.size(); i++) {
			if (this.cancelled)
				return false;
			for (j = i + 1; j < lines.size(); j++) {
				if (this.cancelled)
					return false;
				georegression.struct.line.LineParametric2D_F32 l1 = lines.get(i);
				georegression.struct.line.LineParametric2D_F32 l2 = lines.get(j);

				// Each line becomes two points, its anchor p and p plus its slope, so the
				// two-point intersection formula below can be used.
				georegression.struct.point.Point2D_F32 p1 = new georegression.struct.point.Point2D_F32(), p2 = new georegression.struct.point.Point2D_F32(), p3 = new georegression.struct.point.Point2D_F32(), p4 = new georegression.struct.point.Point2D_F32();
				p1.set(new georegression.struct.point.Point2D_F32(l1.p.x, l1.p.y));
				p2.set(new georegression.struct.point.Point2D_F32(l1.p.x + l1.slope.x, l1.p.y + l1.slope.y));
				p3.set(new georegression.struct.point.Point2D_F32(l2.p.x, l2.p.y));
				p4.set(new georegression.struct.point.Point2D_F32(l2.p.x + l2.slope.x, l2.p.y + l2.slope.y));

				// d is the cross product of the two direction vectors; it is zero when the lines
				// are parallel.
				float d = (p1.x - p2.x) * (p3.y - p4.y) - (p1.y - p2.y) * (p3.x - p4.x);
				float x = ((p1.x * p2.y - p1.y * p2.x) * (p3.x - p4.x) - (p1.x - p2.x) * (p3.x * p4.y - p3.y * p4.x))
						/ d;
				float y = ((p1.x * p2.y - p1.y * p2.x) * (p3.y - p4.y) - (p1.y - p2.y) * (p3.x * p4.y - p3.y * p4.x))
						/ d;

				georegression.struct.point.Point2D_F32 P = new georegression.struct.point.Point2D_F32(x, y);

				// The bounds are inclusive at width and height, so a point exactly on the right or
				// bottom edge is kept.
				boolean within = !(P.x < 0 || P.x > binaryImage.getWidth() || P.y < 0 || P.y > binaryImage.getHeight());

				if (within)
					cs.add(new Point3D(P.x, P.y));
			}
		}

		// drop intersections closer than 10 pixels to an earlier one
		ArrayList<Point3D> cs_to_remove = new ArrayList<>();
		for (i = 0; i < cs.size(); i++) {
			if (this.cancelled)
				return false;
			Point3D c1 = cs.get(i);
			for (j = i + 1; j < cs.size(); j++) {
				if (this.cancelled)
					return false;
				Point3D c2 = cs.get(j);
				// The cutoff is strict. For example, (50,50) and (56,58) are exactly 10 apart, so
				// both are kept.
				if (c1.distanceTo(c2) < 10)
					cs_to_remove.add(c2);
			}
		}

		for (Point3D toRemove : cs_to_remove)
			cs.remove(toRemove);

		// The points keep the order in which the line pairs were visited; they are not sorted
		// around the shape.
		if (cs.size() == 4) {
			for (int k = 0; k < 4; k++) {
				corners[k] = cs.get(k);
			}
			return true;
		}

		return false;
	}

}
