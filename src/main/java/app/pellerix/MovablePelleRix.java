/*
 * Moves the current selection in 3D from pointer drags and then re-places the helper grid.
 * beginDrag stores the screen point, and each dragTo turns the screen offset since the last event
 * into a shift along one axis chosen by the selection's orientation, scaled by the distance from
 * the selection centre to the pointer. Each item moves through the subclass's moveObject and is
 * then checked by repositionStack; endDrag records the items in the group's history.
 */
package app.pellerix;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.editor.controller.PlacementManager;
import app.furniture.FurnitureObj;
import app.view.overlay.PhysicsMode;
import app.comparator.OrientedBox;
import app.render.scene2.Pointer;
import gfx.matrix.Matrix42;
import gfx.math.vector3.Vector32;

/**
 * Grid for moving objects by dragging on the screen
 */
public abstract class MovablePelleRix extends PelleRix {

    // Position in 2D of the pointer on screen
    public final Vector2 dragOrigin = new Vector2();
    public boolean pressed = false;

    /**
     * Starts hidden, with no physical support and physics off; activate shows it, and shows the
     * guide grid only when enabled.
     */
    public MovablePelleRix(BasicObj model, PlacementManager group, Pointer pointer) {
        super(model, group, pointer);

        this.setPhysicalSupport(false);
        this.setPhysicMode(PhysicsMode.NO_PHYSIC);
        this.hide();
    }

    /** Move the given object (using offset / physic mode / orientation) */
    public abstract void moveObject(BasicObj object, Vector32 deltaPos, Model3D.Orientation orientation, PhysicsMode physicMode);

    /** The given transform is ignored */
    @Override
    public OrientedBox getWorldBoundingBox(Matrix42 _ignored) {
        return this.getWorldBoundingBox();
    }

    @Override
    public void reset() {
    }

    /**
     * Hides both this object and the separate grid object.
     */
    @Override
    public void hideGrid(){
        this.hide();
        this.gridObject.hide();
    }

    @Override
    public void activate(){
        this.show();
        this.showGuide();
    }

    @Override
    public boolean beginDrag(int x, int y, int pointer1, int button) {
        // Only a null item list refuses the drag; the stored point is the origin for the first
        // dragTo delta.
        if (this.objectGroup.getItems() == null) {
            return false;
        }

        this.dragOrigin.set(x, y);
        return true;
    }

    @Override
    public boolean endDrag(int x, int y, int pointer1, int button) {
        // Expects a non-null item list; history is recorded only when at least one item is
        // selected.
        if (! this.objectGroup.getItems().isEmpty()) {
            objectGroup.recordHistory(objectGroup.getItems());
            return true;
        }

        return false;
    }

    @Override
    public boolean dragTo(int x, int y, int pointer1) {
        if (this.objectGroup.getItems().isEmpty()) return false;

        Vector32 deltaMove      = new Vector32(0f);
        Vector32 temp           = new Vector32(0f);

        Vector32 currentFirstPos  = new Vector32(0f);
        Vector32 objectPosition = new Vector32(0f);

        Vector2 userDelta     = new Vector2(x, y);
        userDelta.sub(this.dragOrigin);

        // The scale factor is the distance divided by 1500, so a distance of 750 gives 0.5 and a
        // far selection moves more per pixel.
        this.objectGroup.toCenteredPos(objectPosition);
        float eucl_distance = objectPosition.dst(this.pointer.getPosition());
        float rectRawDx = eucl_distance / 1500f;

        // Ordinal 0 moves along Y with the negated screen y, so 20 px toward smaller y at factor
        // 0.5 gives (0, 10, 0); ordinal 1 moves along Z with screen x, its sign flipped when the
        // pointer direction points against X; other orientations move nothing.
        switch (this.objectGroup.itemManager.selection.orientation.ordinal()) {
            case 0:
                deltaMove.setVector(Vector32.Y);
                deltaMove.scale(-userDelta.y);
                break;
            case 1:
                Vector32 direction = this.pointer.getDirection();
                Vector32 normedDir = new Vector32(direction);
                normedDir.normalize();

                float sign_z = normedDir.dotVector(new Vector32(Vector32.X));

                if (sign_z < 0f) {
                    deltaMove.setVector(Vector32.Z);
                    deltaMove.scale(-userDelta.x);
                } else {
                    deltaMove.setVector(Vector32.Z);
                    deltaMove.scale(userDelta.x);
                }
                break;
            default:
                deltaMove.setValues(0f, 0f, 0f);
        }
        deltaMove.scale(rectRawDx);

        // Placement move for each object in the chosen direction
        for (int i = 0; i < this.objectGroup.getItems().size; ++i) {
            FurnitureObj selectedObject = (FurnitureObj) this.objectGroup.getItems().get(i);
            currentFirstPos.setVector(selectedObject.getPosition());

            temp.setVector(currentFirstPos);
            temp.addVector(deltaMove);

            this.moveObject(selectedObject, deltaMove, selectedObject.orientation, selectedObject.getPhysicMode());
            this.repositionStack(i, temp, selectedObject, deltaMove, currentFirstPos);
        }

        this.placeGrid(this.objectGroup.selectionBox);
        // Resetting the origin makes each call apply only the movement since the previous event,
        // not the total since beginDrag.
        this.dragOrigin.set(x, y);
        return true;
    }

    @Override
    public void dispose() {

    }
}
