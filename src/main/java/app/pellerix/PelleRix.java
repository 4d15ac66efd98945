package app.pellerix;

import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.editor.controller.PlacementManager;
import app.editor.controller.SceneObjectListener;
import app.collections.InnerArray;
import app.furniture.GroupObj;
import java.util.Map;
import app.furniture.FurnitureObj;
import app.render.shader.QuadTexture.PelleRixData;
import shader.defaults.ShaderUtils;
import app.view.overlay.GeometryUtils;
import app.comparator.OrientedBox;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.render.scene2.Pointer;
import gfx.matrix.Matrix42;
import gfx.math.vector3.Vector32;

/**
 * Generic class for a grid that helps the "move" tasks;
 * child classes implement the specific cases.
 */
public abstract class PelleRix extends ComposedObj implements Disposable, SceneObjectListener {

    public final app.scene.PelleRix gridObject; // The 3D object
    public final Vector32 gridPosition; // The 3D position of the grid

    public final PlacementManager objectGroup;
    public final Pointer pointer;

    public boolean enabled;

    public abstract boolean beginDrag(int x, int y, int pointer1, int button);
    public abstract boolean endDrag(int x, int y, int pointer1, int button);
    public abstract boolean dragTo(int x, int y, int pointer1);
    public abstract void activate();
    public abstract void reset();

    public PelleRix(BasicObj model, PlacementManager objectGroup, Pointer pointer) {
        super(model);
        this.objectGroup = objectGroup;
        this.pointer = pointer;

        this.gridPosition = new Vector32(0f);
        this.gridObject = new app.scene.PelleRix(this, 100f, Model3D.Orientation.floor, new Vector32(0f));
        this.gridObject.setSelectable(false);
    }

    /** Moves the preceding objects of the group when the given object did not reach its expected position */
    public void repositionStack(int i, Vector32 tempVector, FurnitureObj selectedObject, Vector32 deltaMove, Vector32 currentFirstPos){
        // Leaves tempVector holding the gap between the requested position and where the object
        // actually ended up.
        tempVector.subVector(selectedObject.getPosition());
        // The object counts as free when each axis of that gap is within 0.1 units of zero;
        // nothing is changed then.
        boolean freeObj = GeometryUtils.isWithin(tempVector.x, 0f, 0.1f) &&
                GeometryUtils.isWithin(tempVector.y, 0f, 0.1f) &&
                GeometryUtils.isWithin(tempVector.z, 0f, 0.1f);

        if (!freeObj) {
            // Negating turns the gap into the correction that is applied below.
            tempVector.scale(-1f);
            // deltaMove is overwritten with the move actually made, so callers reusing it
            // afterwards see the real displacement, not the requested one.
            deltaMove.setVector(selectedObject.getPosition());
            deltaMove.subVector(currentFirstPos);

            // Only items before index i are touched, walking back toward index 0; later items are
            // left to their own iterations.
            for (int j = i - 1; j >= 0; --j) {
                FurnitureObj furniture = (FurnitureObj) objectGroup.getItems().get(j);
                furniture.setPosition(tempVector.x, tempVector.y, tempVector.z, true);
            }
        }
    }

    /** Utility method for showing the grid if it's enabled */
    public void showGuide() {
        if (this.enabled) {
            this.gridObject.show();
        }
    }

    /**
     * Place the 3D grid at the place of the given box
     * Will apply different position to the grid according to the placement mode (wall or any)
     */
    public void placeGrid(OrientedBox userBox) {
        // A null box or a disabled grid leaves both the grid position and the shader data
        // unchanged.
        if (userBox == null || ! this.enabled){
            return;
        }

        // 1 - Calculate the position of the selection
        Vector32 placement = new Vector32(0f);
        this.objectGroup.toCenteredPos(placement);
        gridPosition.setValues(placement.x, placement.y, placement.z);
        // In wall mode the grid is set back from the box corner by half the depth along the
        // reversed Z axis; only z of gridPosition takes that offset.
        if(this.objectGroup.itemManager.selection.orientation == Model3D.Orientation.wall) {
            Vector32 wallPosition = userBox.getCorner();

            Vector32 toOriginDir = new Vector32(userBox.getAxisZ());
            toOriginDir.scale(-1); // Reverse the axis
            toOriginDir.setLength(userBox.getOrigin().z / 2f); // Half the box depth

            wallPosition.addVector(toOriginDir); // Apply the offset to the corner position

            // Set the grid position to the offset position
            this.gridPosition.z = wallPosition.z;
            this.gridObject.setPosition(wallPosition.x, wallPosition.y, wallPosition.z, false);
        }

        // 2 - Calculate the size of the grid
        Vector32 boxSize = userBox.getOrigin();
        // The largest box dimension, scaled by 0.8, gives the extent; for a 2 x 1 x 0.5 box the
        // extent is 1.6.
        float avgObjectSize = Math.max(boxSize.x, Math.max(boxSize.y, boxSize.z));
        avgObjectSize *= 0.8f;

        // 3 - Placing grid
        app.scene.PelleRix grid                   = this.gridObject;
        float objectSize                      = avgObjectSize;
        Vector32 puttingPosition              = this.gridPosition;
        Model3D.Orientation movingOrientation = objectGroup.itemManager.selection.orientation;

        // Calculate appropriate shader parameters (size & position)
        Representation3D info = (Representation3D) grid.getComponent(StencilPass.stencilComponentId);
        // Only a stencil component carrying PelleRixData is configured; any other data type
        // returns without change.
        if(info == null || info.getShader().getClass() != PelleRixData.class) return;

        PelleRixData data = (PelleRixData) info.getShader();
        data.haloSize = objectSize;

        // Cases go by enum ordinal, so reordering Model3D.Orientation changes which branch runs.
        switch (movingOrientation.ordinal()) {
            case 0:
            case 3:
                // Writes into gridPosition itself, because puttingPosition refers to the same
                // vector, and data.center keeps that shared reference.
                puttingPosition.y = 0;
                data.center = puttingPosition;
                data.enabled = false;
                info.model.setMatrix(new Matrix42());
                break;
            case 1: // Place the grid vertically
                data.center = puttingPosition;
                data.enabled = false;
                // About pi/2 radians around X, which turns the floor grid upright; it is then
                // shifted by the grid object's z.
                Matrix42 placement42 = new Matrix42().rotate(Vector32.X, 1.570795f);
                placement42.translate(0, 0, grid.getPosition().z);
                info.model.setMatrix(placement42);
                break;
            default:
                ShaderUtils.log("[PelleRix] : Error, orientation not recognized");
                break;
        }
    }

    /** Hide the grid representation */
    public abstract void hideGrid();

    /*
     * Scene listener (the editor screen notifies the grid after the scene and its layers): the grid
     * is placed from the selection box when a drag begins, so objects entering, loading or being
     * updated change nothing here; an object leaving the scene takes the grid shown for it along.
     */
    @Override
    public void onObjectAdded(GroupObj group) {}

    @Override
    public void onObjectUpdated(FurnitureObj newIncoming, GroupObj oldAlreadyPlaced, boolean skipKey) {}

    @Override
    public void onObjectRemoved(ComposedObj group) {
        hideGrid();
    }

    @Override
    public void onObjectsLoaded(Map<FurnitureObj, InnerArray<GroupObj>> mapped) {}

    @Override
    public void onObjectPlaced(ComposedObj piece) {}
}
