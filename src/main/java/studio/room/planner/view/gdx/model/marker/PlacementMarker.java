/*
 * attachTo sets the object to follow. update, called each frame, copies that object's x and z onto
 * the marker with y forced to 0, so the marker stays on the floor whatever the object's height. A
 * hidden marker, or one with no object, stays where it was.
 */
package studio.room.planner.view.gdx.model.marker;

import app.furniture.FurnitureObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import gfx.math.vector3.Vector32;
import studio.room.planner.view.gdx.screen.EngineContext;

/**
 * Marker drawn on the floor under the object being dragged. Once attached to an object it follows
 * that object's floor position each frame.
 */
public class PlacementMarker extends SimpleObj {

    /** Set when the marker was hidden by the end of a drag, not by the user. */
    public boolean autoHidden;
    /** Object followed by the marker, null for none. */
    public FurnitureObj attached;

    public PlacementMarker(BasicObj parent) {
        super(parent);
    }

    /**
     * Puts the marker at the given scene position, on the floor.
     */
    public void setPosition(Vector32 position) {
        // y is dropped; for example, (2, 1.5, -3) puts the marker at (2, 0, -3).
        setPosition(position.x, 0f, position.z, false);
    }

    public void attachTo(FurnitureObj object) {
        attached = object;
    }

    /**
     * Per-frame step: a visible marker follows its object on the floor.
     */
    public void update(EngineContext engineContext) {
        FurnitureObj object = attached;
        // The field is read once into a local, so the null check and the position read use the
        // same object.
        if (object == null || !getVisibility()) {
            return;
        }
        setPosition(object.getPosition());
    }
}
