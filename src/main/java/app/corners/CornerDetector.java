/*
 * Holds the state for finding the four corners of a region in a binary image: the four-slot corner
 * array, a bounding box, the candidate list and an ordered set of strategies (Hough lines, then
 * polygon fitting, then edge confidence). Logging goes to the system singleton's dispatchEvent,
 * and isVerbose reads that singleton's verbose flag.
 */
package app.corners;

import java.util.ArrayList;

import app.vellafen.VellafenARSystem;
import app.corners.strategy.ConfidenceCornerStrategy;
import app.corners.strategy.CornerStrategy;
import app.corners.strategy.HoughCornerStrategy;
import app.corners.strategy.PolygonCornerStrategy;
import geometry.math.Point3D;
import geometry.math.Rectangle2;
import boofcv.struct.image.GrayF32;
import boofcv.struct.image.Planar;
import boofcv.struct.image.GrayU8;

public class CornerDetector {

	public Point3D[] corners;
	public int minX, minY, maxX, maxY;
	public GrayU8 mask, segmentation;
	public GrayF32 gradY;
	public GrayF32 gradX;
	public GrayF32 luminance;
	public Rectangle2 helper;
	public CornerStrategy[] strategies;
	public Planar<GrayU8> pendingImage = null;
	public ArrayList<Point3D> candidates = null;
	public boolean running = false;
	public int frameCount = 0;

	public CornerDetector() {
		reset();
		this.segmentation = null;
	}

	public final void log(String eventName, Object... data) {
		VellafenARSystem.getInstance().dispatchEvent(eventName, data);
	}

	/**
	 * Rebuilds the strategies as fresh instances, so their cancelled flags start false again, and
	 * empties the corners and candidates; mask, segmentation and the gradient images are left as
	 * they are.
	 */
	public void reset() {
		this.strategies = new CornerStrategy[] { new HoughCornerStrategy(), new PolygonCornerStrategy(),
				new ConfidenceCornerStrategy() };
		this.corners = new Point3D[4];
		// Minimums start at Integer.MAX_VALUE and maximums at -1, so the first point compared
		// against the box sets both bounds.
		this.minX = Integer.MAX_VALUE;
		this.minY = Integer.MAX_VALUE;
		this.maxX = -1;
		this.maxY = -1;
		this.candidates = new ArrayList<>();
	}

	public final boolean isVerbose() {
		return VellafenARSystem.getInstance().verbose;
	}

}
