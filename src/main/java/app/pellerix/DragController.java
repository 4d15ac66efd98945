/*
 * Turns pointer drags into movement of the selected furniture group. beginDrag stores the pointer
 * position in firstPointerCheckin, and each dragTo maps the pixel delta since then onto a world
 * axis chosen by the selection's orientation. dragTo then passes the result to translateGroup and
 * moves the grid to the selection box. Subclasses supply placeObject, which decides how each item
 * takes the move. endDrag and alignSelection record a history entry for the group.
 */
package app.pellerix;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.collections.InnerArray;
import app.comparator.OrientedBox;
import app.editor.controller.PlacementManager;
import app.render.scene2.Pointer;
import app.furniture.FurnitureObj;
import app.graphics.math.Quaternion2;
import app.view.overlay.PhysicsMode;
import gfx.matrix.Matrix42;
import gfx.math.vector3.Vector32;

/**
 * DragController - Controller for move/translate furniture objects with touch/click input.
 * <p>
 * This controller manages object movement within the 3D scene by analyzing pointer input.
 * Manages position calculations via translateGroup and object placement via placeObject.
 * <p>
 * <b>Responsibilities:</b>
 * <ul>
 *   <li>Track pointer input for drag gestures</li>
 *   <li>Calculate translation vectors from pointer movement</li>
 *   <li>Apply physics-aware object positioning</li>
 *   <li>Update the grid placement from the selection box</li>
 * </ul>
 *
 * @see PelleRix
 * @see MovablePelleRix
 * @see RotateController
 */
public abstract class DragController extends PelleRix {

    /**
     * Last pointer position seen. beginDrag sets it and every dragTo resets it, so each dragTo
     * step uses only the delta since the previous event, not the total since the drag began.
     */
    public final Vector2 firstPointerCheckin = new Vector2();

    public DragController(
            final BasicObj gridObject,
            final PlacementManager objectGroup,
            final Pointer mainPointer) {
        // Physics support is turned off and the mode set to NO_PHYSIC right after the superclass
        // is built, so a fresh controller starts without physics placement.
        super(gridObject, objectGroup, mainPointer);
        setPhysicalSupport(false);
        setPhysicMode(PhysicsMode.NO_PHYSIC);
    }

    /**
     * Ignores itemsToCenter and returns the same box as the no-argument overload.
     */
    @Override
    public OrientedBox getWorldBoundingBox(Matrix42 itemsToCenter) {
        return getWorldBoundingBox();
    }

    @Override
    public void hideGrid() {
        hide();
        ((MagnetDragController) this).gridObject.hide();
    }

    @Override
    public boolean dragTo(final int screenX, final int screenY, final int pointer) {
        // With no selection nothing moves and the event is reported as unhandled, so
        // firstPointerCheckin keeps its old value.
        if (objectGroup.itemManager.hasSelection()) {
            Vector2 dragComponent = new Vector2(screenX, screenY).sub(firstPointerCheckin);

            Model3D.Orientation gridType = objectGroup.itemManager.selection.orientation;
            // The camera direction is flattened onto the horizontal plane and renormalized, so the
            // camera's tilt does not change how far or which way a drag moves the items.
            Vector32 oldCameraDirection = this.pointer.getDirection();
            Vector32 newCameraDirection = new Vector32(oldCameraDirection);
            newCameraDirection.y = 0; // ignore vertical component
            newCameraDirection.normalize();

            Vector32 translationVector;

            switch (gridType) {
                // Floor items move in the horizontal plane. The quaternion turns -Z onto the
                // flattened camera direction, and screen X/Y go into world X/Z before that turn,
                // so the screen's vertical axis follows the camera's forward axis.
                case floor:
                    Quaternion2 mateotest = new Quaternion2();
                    Vector32 reversedZ = new Vector32(Vector32.Z);
                    reversedZ.scale(-1);
                    mateotest.setFromVectors(reversedZ, newCameraDirection);
                    translationVector = new Vector32(dragComponent.x, 0, dragComponent.y);
                    translationVector.rotate(mateotest);
                    break;
                // Wall items move in world X and Y. X is mirrored when the camera faces along +Z
                // (dot product >= 0), so a rightward drag moves right as seen from either side.
                // Screen Y is negated onto world Y.
                case wall:
                    Vector32 direction = new Vector32(newCameraDirection);
                    direction.normalize();
                    if (direction.dotVector(new Vector32(Vector32.Z)) >= 0) dragComponent.x *= -1;
                    translationVector = new Vector32(
                            dragComponent.x,
                            -dragComponent.y,
                            0
                    );
                    break;
                // Items allowed on both floor and wall only slide along world X, with the same
                // mirroring as the wall case.
                case floor_and_wall:
                    direction = new Vector32(newCameraDirection);
                    direction.normalize();
                    if (direction.dotVector(new Vector32(Vector32.Z)) >= 0) dragComponent.x *= -1;
                    translationVector = new Vector32(
                            dragComponent.x,
                            0,
                            0
                    );
                    break;
                // Any other orientation yields a zero move, but the group is still translated and
                // the grid still placed.
                default:
                    translationVector = new Vector32(0);
                    break;
            }

            // Movement is scaled by the distance from the group centre to the pointer, so far
            // objects move more per pixel. At a distance of 3000 the factor is 2, so a 10-pixel
            // drag becomes 20 world units.
            Vector32 worldCenter = new Vector32(0);
            objectGroup.toCenteredPos(worldCenter);
            float distance = worldCenter.dst(this.pointer.getPosition());
            translationVector.scale(distance / 1500f);
            translateGroup(objectGroup.getItems(), translationVector, true);

            // The grid is placed after the items move, so it follows the updated selection box.
            placeGrid(objectGroup.selectionBox);
            firstPointerCheckin.set(screenX, screenY);

            return true;
        }
        return false;
    }

    @Override
    public void activate() {
        show();
        ((MagnetDragController) this).showGuide();
    }

    @Override
    public boolean beginDrag(
            final int screenX, final int screenY, final int pointer, final int button
    ) {
        // Only a null item list refuses the drag. An empty list is accepted, and dragTo then does
        // nothing unless a selection exists.
        if (objectGroup.getItems() == null) return false;
        // Save start position
        firstPointerCheckin.set(screenX, screenY);
        return true;
    }

    @Override
    public boolean endDrag(int screenX, int screenY, int pointer, int button) {

        // History is recorded only when a selection exists, once per completed drag rather than
        // per dragTo step.
        if (objectGroup.itemManager.hasSelection()) {
            // Create history
            objectGroup.recordHistory(objectGroup.getItems());
            return true;
        }
        return false;
    }

    /**
     * Moves every item by an alignment offset, picking one of four 90° rotations of that offset
     * per item from where the camera faces, then places the grid and records history. An empty
     * item list skips the loop but still places the grid and records history.
     */
    public final void alignSelection(final Vector2 alignPointerResult) {
        Vector32 translationVector = new Vector32(0);
        for (int i = 0; i < objectGroup.getItems().size; i++) {
            FurnitureObj furniture = objectGroup.getItems().get(i);

            Model3D.Orientation gridType = furniture.orientation;
            Vector32 oldCameraDirection = this.pointer.getDirection();
            Vector32 newCameraDirection = new Vector32(oldCameraDirection);
            newCameraDirection.y = 0; // ignore vertical component
            newCameraDirection.normalize();
            // Unlike dragTo, the flattened camera direction is reversed here before the quadrant
            // tests.
            newCameraDirection.scale(-1);

            // The test axes are world X and Z turned 45° about Y, so the four quadrants are
            // centred on the diagonals between the world axes.
            Matrix42 rotateMatrix = new Matrix42().setToRotationRad(Vector32.Y, (float) Math.toRadians(-45));
            // Always false, and NO_PHYSIC is passed too, so alignment never goes through physics
            // placement.
            boolean m = false;

            switch (gridType) {
                case floor:
                    Vector32 localAxisX = new Vector32(Vector32.X);
                    localAxisX.mul(rotateMatrix);
                    localAxisX.normalize();
                    Vector32 localAxisY = new Vector32(Vector32.Z);
                    localAxisY.mul(rotateMatrix);
                    localAxisY.normalize();

                    float degreeX = newCameraDirection.dotVector(localAxisX);
                    float degreeY = newCameraDirection.dotVector(localAxisY);

                    // The signs of the two dot products pick a quadrant. Both positive uses the
                    // offset as (x, 0, y). Both non-positive negates it to (-x, 0, -y). The mixed
                    // cases swap the components with one sign flipped, a quarter turn either way.
                    if (degreeX > 0) {
                        if (degreeY > 0) {
                            translationVector = new Vector32(alignPointerResult.x, 0, alignPointerResult.y);
                        } else {
                            translationVector = new Vector32(alignPointerResult.y, 0, -alignPointerResult.x);
                        }
                    } else {
                        if (degreeY > 0) {
                            translationVector = new Vector32(-alignPointerResult.y, 0, alignPointerResult.x);
                        } else {
                            translationVector = new Vector32(-alignPointerResult.x, 0, -alignPointerResult.y);
                        }
                    }
                    break;
                case wall:
                    Vector32 direction = new Vector32(newCameraDirection);
                    direction.normalize();
                    // When the camera looks along +Z, the horizontal offset is mirrored for this
                    // item without changing the caller's vector.
                    float offsetX = alignPointerResult.x;
                    if (direction.dotVector(new Vector32(Vector32.Z)) >= 0) offsetX *= -1;
                    translationVector = new Vector32(
                            -offsetX,
                            -alignPointerResult.y,
                            0
                    );
                    break;
                case floor_and_wall:
                    direction = new Vector32(newCameraDirection);
                    direction.normalize();
                    offsetX = alignPointerResult.x;
                    if (direction.dotVector(new Vector32(Vector32.Z)) >= 0) offsetX *= -1;
                    translationVector = new Vector32(
                            -offsetX,
                            0,
                            0
                    );
                    break;
                default:
                    translationVector = new Vector32(0);
                    break;
            }
            placeObject(furniture, translationVector, PhysicsMode.NO_PHYSIC, m);
        }

        // After the loop, translationVector is reused as the output of toCenteredPos. Its last
        // per-item value is not needed any more.
        objectGroup.toCenteredPos(translationVector);
        placeGrid(objectGroup.selectionBox);
        objectGroup.recordHistory(objectGroup.getItems());
    }


    /**
     * For each item, matC keeps the position before the move and matB the position plus
     * translation. placeObject receives the translation itself, and repositionStack then gets the
     * item index, both positions and the translation.
     */
    public void translateGroup(final InnerArray<? extends FurnitureObj> group, final Vector32 translation, final boolean physicSupportEnabled) {
        Vector32 matB = new Vector32(0);
        Vector32 matC = new Vector32(0);
        for (int i = 0; i < group.size; i++) {
            FurnitureObj furniture = group.get(i);
            matC.setVector(furniture.getPosition());
            matB.setVector(matC);

            matB.addVector(translation);

            placeObject(furniture, translation, furniture.getPhysicMode(), physicSupportEnabled);
            repositionStack(i, matB, furniture, translation, matC);
        }
    }

    /**
     * Implementations choose between physics-driven and direct placement. The vector passed is the
     * move computed by the caller.
     */
    public abstract void placeObject(BasicObj object, Vector32 alternativeValue, PhysicsMode physicMode, boolean physicSupportEnabled);

    @Override
    public void dispose() {
    }

}
