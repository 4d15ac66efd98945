/*
 * An interactive room outline. Its SupportObj cursor feeds touches to a ShapeUpdater, which
 * appends corners and moves state from FLOOR_CORNERS to UP_CEILING to FINISHED. Each corner
 * rebuilds floorLine. SupportObj.updateMatrix redraws the ceilingLine preview and, once finished,
 * removes itself. Show and hide toggle whether the support listens.
 */
package app.furniture;

import app.render.scene2.Pointer;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import gfx.math.vector3.Vector32;

public class PolyShape extends ComposedObj {
	public enum ShapeState {
		FLOOR_CORNERS, UP_CEILING, FINISHED;
	}

	public ShapeState state;
	public final Array<Vector32> corners;
	public SupportObj support;
	public LineStrip floorLine;
	public LineStrip ceilingLine;

	public PolyShape(final BasicObj parent, final Pointer.Camera2 target) {
		super(null);
		this.state = ShapeState.FLOOR_CORNERS;
		this.support = new SupportObj(this, target);
		this.corners = new Array<Vector32>();
		this.support.setListener(new ShapeUpdater(this), false);
		this.support.removeAfterTouch = false;
		this.support.owner = new OwnerRef(this);
	}

	/**
	 * The whole strip is rebuilt from all corners on each call. The old strip is detached and
	 * removed first so that only one floor line exists at a time.
	 */
	public final void addCorner(final Vector32 position) {
		this.corners.add(position);
		if (this.floorLine != null) {
			this.removeChild(this.floorLine);
			this.floorLine.remove();
		}
		this.floorLine = new LineStrip(this, LineStrip.LINE_COLOR, this.corners);
	}

	@Override
	public void hide() {
		super.hide();
		if (this.support != null) {
			this.support.listening = false;
		}
	}

	@Override
	public void remove() {
		// Clearing the owner before super.remove stops SupportObj.updateMatrix, which acts only
		// while it has an owner, from reaching this shape's lines and corners.
		this.corners.clear();
		if (this.support != null) {
			this.support.setListener(null, false);
			this.support.owner = null;
		}
		super.remove();
	}

	@Override
	public void show() {
		super.show();
		if (this.support != null) {
			this.support.listening = true;
		}
	}
}
