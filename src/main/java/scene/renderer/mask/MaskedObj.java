/*
 * Groups what is shown for one tracked plane: a hidden surface quad and a hidden colored mask
 * object, both created with this object as parent, plus the plane it follows. MaskUpdateTask sets
 * target, scales surfaceObj and replaces maskObj.
 */
package scene.renderer.mask;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import app.ui.editor.EditorScene;
import scene.quad.ColorQuad3D.ColorQuad3DState;
import app.furniture.ColoredObj;
import scene.renderer.SurfaceObj;
import ar.evtelin.Tracked;
import app.graphics.math.Color2;
import gfx.matrix.Matrix42;

public class MaskedObj extends ComposedObj {
    public final SurfaceObj surfaceObj;
    
    /**
     * MaskUpdateTask replaces this with a new ColoredObj on every update that is not a removal.
     */
    public ColoredObj maskObj;
    public Tracked target;
    
    public MaskedObj(BasicObj parent) {
        super(null);
        // Each channel is 0.2 plus 0.6 times a random value, so it lies in [0.2, 0.8), and alpha
        // is 0.7; a random value of 0.5 gives 0.5.
        final Color2 color = new Color2((float)Math.random() * 0.6f + 0.2f, (float)Math.random() * 0.6f + 0.2f, (float)Math.random() * 0.6f + 0.2f, 0.7f);
        final Matrix42 pose = new Matrix42();
        final ColorQuad3DState quad3DState = new ColorQuad3DState(1.0f, 1.0f, pose, color);
        final SurfaceObj surface = new SurfaceObj(this);
        EditorScene.addListener(surface, quad3DState);
        (this.surfaceObj = surface).hide();
        (this.maskObj = new ColoredObj(this)).hide();
        // Stays null until a MaskUpdateTask assigns the plane.
        this.target = null;
    }
    
}
