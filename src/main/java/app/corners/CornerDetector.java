package app.corners;

import java.util.ArrayList;

import app.vellafen.VellafenARSystem;
import app.corners.strategy.ConfidenceCornerStrategy;
import app.corners.strategy.CornerStrategy;
import app.corners.strategy.HoughCornerStrategy;
import app.corners.strategy.PolygonCornerStrategy;
import geometry.math.Point3D;
import geometry.math.Rectangle2;
import p1.f.m.e0;
import p1.f.m.l;

/**
 * Holds the current frame's images, the four output corners and a fixed chain of strategies that
 * each try to fill those corners.
 */
public class CornerDetector {

	public Point3D[] corners;
	public int minX, minY, maxX, maxY;
	public l image, lastImage;
	public p1.f.m.a binaryImage;
	public p1.f.m.a edgeImage;
	public p1.f.m.a grayImage;
	public Rectangle2 helper;
	public CornerStrategy[] strategies;
	public e0<l> pendingImage = null;
	public ArrayList<Point3D> candidates = null;
	public boolean running = false;
	public int frameCount = 0;

	public CornerDetector() {
		reset();
		this.lastImage = null;
	}

	public final void log(String eventName, Object... data) {
		VellafenARSystem.getInstance().dispatchEvent(eventName, data);
	}

	/**
	 * Restores the start state: fresh strategies, four empty corner slots and a bounding box that
	 * any real pixel coordinate will shrink.
	 */
	public void reset() {
		this.strategies = new CornerStrategy[] { new HoughCornerStrategy(), new PolygonCornerStrategy(),
				new ConfidenceCornerStrategy() };
		this.corners = new Point3D[4];
		// Min bounds start at Integer.MAX_VALUE and max bounds at -1, so the first point seen sets
		// all four.
		this.minX = Integer.MAX_VALUE;
		this.minY = Integer.MAX_VALUE;
		this.maxX = -1;
		this.maxY = -1;
		this.candidates = new ArrayList<>();
	}

	/**
	 * Reports the system's verbose flag; nothing here sets a strategy's cancelled field from it.
	 */
	public final boolean isCancelled() {
		return VellafenARSystem.getInstance().verbose;
	}

}
