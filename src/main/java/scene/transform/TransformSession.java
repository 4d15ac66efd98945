/*
 * Holds the state of one traversal over a furniture graph. start clears it, sets GETTER mode and
 * the target, then hands the session to the given node to propagate. Exploration then runs only if
 * the session's own controller field is non-null.
 */
package scene.transform;

import app.collections.InnerArray;
import app.pellerix.MagnetDragController;
import app.furniture.FurnitureObj;
import furniture.graph.FurnitureNode;
import gfx.math.vector3.Vector32;

public class TransformSession {
	public enum TransformMode {
		CONTAIN,
		DEGREE,
		GETTER,
		GATHER
	}

	@SuppressWarnings("GDXJavaUnsafeIterator")
	public final InnerArray<FurnitureObj> entries = new InnerArray<>(16);
	public TransformMode mode;
	public boolean modified;
	public FurnitureObj target;
	public int step;
	public FurnitureNode controller;

	public void start(
		final Vector32 output,
		final FurnitureObj target,
		final FurnitureNode controller,
		final boolean SNAP_POINT,
		final Vector32 bounds,
		final MagnetDragController magnet
	) {
		// reset clears the entries, modified and step only. mode, target and controller carry over
		// until start sets them.
		reset();
		mode = TransformMode.GETTER;
		this.target = target;
		controller.resetVisited();
		controller.propagate(this);
		// This checks the field, not the controller parameter; start never copies the parameter
		// into the field.
		if (
			null != this.controller
		)  this.controller.explore(output,SNAP_POINT,bounds,magnet);
	}

	public void reset() {
		entries.clear();
		modified = false;
		step = 0;
	}
}
