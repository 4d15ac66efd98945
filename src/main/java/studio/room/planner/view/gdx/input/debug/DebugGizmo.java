/*
 * Adds nothing to TouchableObj except a final reference to the view finder configuration it was
 * given. That same instance is kept, so later changes to the shared config are seen through this
 * gizmo.
 */
package studio.room.planner.view.gdx.input.debug;

import app.furniture.TouchableObj;
import app.furniture.ViewFinder;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/**
 * Debug marker of the AR floor finder (EngineConfig.debugFlags bit 2): a touchable object set up
 * with the same view finder settings as the floor object, which the screen can route input to.
 */
public class DebugGizmo extends TouchableObj {

    public final ViewFinder.Config config;

    public DebugGizmo(BasicObj parent, ViewFinder.Config config) {
        super(parent);
        this.config = config;
    }
}
