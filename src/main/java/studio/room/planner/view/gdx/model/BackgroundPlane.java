/*
 * A SimpleObj subclass that only passes its parent to the superclass. The nested Factory interface
 * declares no methods, so it serves only as a type.
 */
package studio.room.planner.view.gdx.model;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * Plane drawn behind the scene's objects; the editor screen removes it from the scene on dispose.
 */
public class BackgroundPlane extends SimpleObj {

    /**
     * Makes the background plane of an editor screen.
     */
    public interface Factory {
    }

    public BackgroundPlane(BasicObj parent) {
        super(parent);
    }
}
