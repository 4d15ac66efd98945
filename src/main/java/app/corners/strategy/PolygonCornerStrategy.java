package app.corners.strategy;

import geometry.math.Point3D;
import p1.b.d.a.f;
import p1.d.f.e;
import p1.f.m.l;

public class PolygonCornerStrategy extends CornerStrategy {

	public PolygonCornerStrategy() {
		super();
	}

	@Override
	public boolean detect2(l binaryImage, final Point3D[] corners) {
		int threshold = (int) p1.b.d.a.d_2.computeOtsu(binaryImage, 0, 255);

		l workImage = new l(binaryImage.getWidth(), binaryImage.getHeight());

		// Writes the Otsu-thresholded image into workImage; binaryImage itself is not changed.
		f.threshold(binaryImage, workImage, threshold, true);

		p1.b.h.d.a polGen = e.polygon(new p1.d.f.b(4, 4), l.class);

		polGen.process(binaryImage, workImage);

		u1.b.f.a foundPolygons = polGen.getFoundPolygons();

		if (foundPolygons.size > 0) {
			if (this.cancelled)
				return false;
			// Only the polygon at the tail is used, and the others are ignored.
			r1.d.p.c p = (r1.d.p.c) foundPolygons.removeTail();
			r1.d.n.b[] mPolygon = p.a_4.data;

			// Reads four vertices; this assumes the polygon has at least four.
			for (int pt = 0; pt < 4; pt++) {
				r1.d.b pol_point = mPolygon[pt];
				float px = (float) pol_point.x;
				float py = (float) pol_point.y;
				corners[pt] = new Point3D(px, py);
			}

			return true;
		}

		return false;
	}

}
