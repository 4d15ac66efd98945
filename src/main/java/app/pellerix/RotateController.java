package app.pellerix;

import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.collections.InnerArray;
import app.editor.controller.PlacementManager;
import app.render.scene2.Pointer;
import app.furniture.FurnitureObj;
import app.view.overlay.PhysicsMode;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;

/**
 * RotateController - Controller for rotating furniture objects with two-finger touch gestures.
 * <p>
 * This controller manages rotation of selected furniture items by analyzing pointer input.
 * Handles rotation angle calculation from finger positions.
 * <p>
 * <b>Rotation Calculation:</b>
 * <ol>
 *   <li>Compare the previous and the current vector between both fingers</li>
 *   <li>Compute their perp dot product and dot product</li>
 *   <li>Calculate angle from atan2(perpDot, dot), doubled</li>
 * </ol>
 *
 * @see DragController
 * @see PelleRix
 * @see RotationController
 */
public abstract class RotateController extends PelleRix {
    public float angle;

    public final Vector22 firstFinger = new Vector22();
    public final Vector22 secondFinger = new Vector22();

    // Reads the screen metrics once when the class is loaded; the values are not kept.
    static {
        // These calls read the screen metrics once at class load and keep no result.
        Gdx.graphics.getWidth();
        Gdx.graphics.getDensity();
    }

    public RotateController(
            final BasicObj gridObject,
            final PlacementManager objectGroup,
            final Pointer mainPointer
    ) {
        super(gridObject, objectGroup, mainPointer);
        setPhysicalSupport(false);
        setPhysicMode(PhysicsMode.NO_PHYSIC);
        hide();
    }

    @Override
    public void hideGrid() {
        hide();
        ((RotationController) this).gridObject.hide();
    }

    @Override
    public boolean dragTo(final int posX, final int posY, final int fingerNumber) {
        InnerArray<FurnitureObj> itemPointer = objectGroup.getItems();
        // Only the first two pointers drive rotation; other pointers are ignored, yet the event is
        // still reported handled.
        if (!itemPointer.isEmpty() &&
                (fingerNumber == 0 || fingerNumber == 1)) {
            // Get finger:last state
            Vector22 lastPosition = secondFinger.copy();
            // The old vector between fingers must be taken before either finger is updated.
            lastPosition.sub(this.firstFinger);
            // Update one of the finger coord
            if (fingerNumber == 0) {
                this.firstFinger.x = posX;
                this.firstFinger.y = posY;
            } else if (fingerNumber == 1) {
                this.secondFinger.x = posX;
                this.secondFinger.y = posY;
            }
            // Get fingerNumber delta: last vs actual
            Vector22 actualPosition = secondFinger.copy();
            actualPosition.sub(this.firstFinger);

            float angle;
            // Perp dot and dot of the two finger vectors give the signed turn through atan2; it is
            // then doubled, so 10° of finger rotation turns the group 20°.
            float perperpDot = actualPosition.x * lastPosition.y -
                    actualPosition.y * lastPosition.x;
            float dot = actualPosition.dot(lastPosition.x, lastPosition.y);
            angle = (float) Math.toDegrees((float) Math.atan2(perperpDot, dot));
            angle *= 2;

            // Correction of gesture delta
            normalizeAngle();


            // Rotation :
            Vector32 localCenter = new Vector32(0);
            objectGroup.toCenteredPos(localCenter);
            // Snapping is always enabled here, and the applied angle, which may be corrected, is
            // subtracted from the accumulator.
            this.angle -= rotateGroup(itemPointer, angle, objectGroup.itemManager.selection.orientation,true,localCenter);
        }
        return true;
    }

    /**
     * Apply rotation to items of a group
     *
     * @param groupSelection   the items to be rotated
     * @param angle            the rotation desired (in degree)
     * @param orientation      the axe(s) allowed
     * @param snapOnDegreeEnabled whether rotation snap is activated
     * @param worldCenter      the origin point of the rotation
     * @return the effective rotation (in degrees) applied to the group
     */
    public abstract float rotateGroup(InnerArray<FurnitureObj> groupSelection, float angle, Model3D.Orientation orientation, boolean snapOnDegreeEnabled, Vector32 worldCenter);
    @Override
    public void activate() {
        show();
        ((RotationController) this).showGuide();
    }

    @Override
    public boolean beginDrag(
            final int screenX,
            final int screenY,
            final int pointer,
            final int button
    ) {
        InnerArray<FurnitureObj> itemPointer = objectGroup.getItems();
        // Returning false rejects the gesture when nothing is selected.
        if (itemPointer.isEmpty()) return false;
        // When grasp grid :
        if (pointer == 0) {
            firstFinger.x = screenX;
            firstFinger.y = screenY;
        } else if (pointer == 1) {
            secondFinger.x = screenX;
            secondFinger.y = screenY;
        }
        return true;
    }

    @Override
    public boolean endDrag(final int screenX, final int screenY, final int pointer, final int button) {
        InnerArray<FurnitureObj> itemPointer = objectGroup.getItems();
        if (!itemPointer.isEmpty()) {
            // History is recorded only when items are selected, though the end is always reported
            // handled.
            objectGroup.recordHistory(itemPointer);
        }
        return true;
    }

    public final void normalizeAngle() {
        if (Math.abs(angle - 0) >= 360) {
            angle = 0;
        }
    }

    @Override
    public void dispose() {

    }

}
