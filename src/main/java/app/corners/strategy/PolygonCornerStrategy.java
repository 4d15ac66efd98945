/*
 * Finds a four-sided polygon in the image. It thresholds the image at its Otsu level over 0..255,
 * then passes the original image and the thresholded mask to a polygon detector limited to four
 * sides. The vertices of one detected polygon become new Point3D corners. It returns false when no
 * polygon is found.
 */
package app.corners.strategy;

import geometry.math.Point3D;
import boofcv.alg.filter.binary.ThresholdImageOps;
import boofcv.factory.shape.FactoryShapeDetector;
import boofcv.struct.image.GrayU8;

public class PolygonCornerStrategy extends CornerStrategy {

	public PolygonCornerStrategy() {
		super();
	}

	@Override
	public boolean detect(GrayU8 binaryImage, final Point3D[] corners) {
		int threshold = (int) boofcv.alg.filter.binary.GThresholdImageOps.computeOtsu(binaryImage, 0, 255);

		GrayU8 workImage = new GrayU8(binaryImage.getWidth(), binaryImage.getHeight());

		ThresholdImageOps.threshold(binaryImage, workImage, threshold, true);

		boofcv.alg.shapes.polygon.BinaryPolygonDetector polGen = FactoryShapeDetector.polygon(new boofcv.factory.shape.ConfigPolygonDetector(4, 4), GrayU8.class);

		polGen.process(binaryImage, workImage);

		org.ddogleg.struct.FastQueue foundPolygons = polGen.getFoundPolygons();

		if (foundPolygons.size > 0) {
			if (this.cancelled)
				return false;
			// When several polygons are found, only the last one in the queue is used.
			georegression.struct.shapes.Polygon2D_F64 p = (georegression.struct.shapes.Polygon2D_F64) foundPolygons.removeTail();
			georegression.struct.point.Point2D_F64[] mPolygon = p.vertexes.data;

			for (int pt = 0; pt < 4; pt++) {
				georegression.struct.GeoTuple2D_F64 pol_point = mPolygon[pt];
				float px = (float) pol_point.x;
				float py = (float) pol_point.y;
				corners[pt] = new Point3D(px, py);
			}

			return true;
		}

		return false;
	}

}
