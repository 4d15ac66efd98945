/*
 * Moves one object and pulls it flat onto the floor or a wall when its base would land close to
 * one. The pull range grows with how far the object is from the pointer. The physics path moves
 * the object's body by a computed offset. The physics-free path sets the position directly.
 */
package app.pellerix;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.editor.controller.PlacementManager;
import app.render.scene2.Pointer;
import app.view.overlay.PhysicsMode;
import gfx.math.vector3.Vector32;

public class SnapToBaseController extends MovablePelleRix {

    public SnapToBaseController(
            final BasicObj gridObject,
            final PlacementManager objectGroup,
            final Pointer mainPointer
    ) {
        // The gridObject argument is not forwarded; the superclass receives null.
        super(null, objectGroup, mainPointer);
        hide();
    }

    @Override
    public void moveObject(BasicObj object, Vector32 value, Model3D.Orientation orientation, PhysicsMode physicMode) {
        // A null object is ignored.
        if (object != null) {
            // matB is the base position after the move, and is what the closeness tests use. matC2
            // copies the current position, so the snap targets start from where the object is now.
            Vector32 matA = object.getBasePos();

            Vector32 matB = new Vector32(matA);
            Vector32 matC = object.getPosition();
            Vector32 matC2 = new Vector32(matC);

            matB.addVector(value);

            // We snap to base only when being close to a wall or a floor.
            final float distanceToTarget = (float) Math.sqrt(pointer.getPosition().dst2(matC2)) / 3000;
            // The pull range grows linearly to 50 units. A pointer distance of 1500 gives 0.5 and
            // a 25-unit range. Anything from 3000 up gives the full 50.
            float assistanceDistance = 50 * (distanceToTarget > 1 ? 1 : distanceToTarget);

            // No snap happens while pressed is set. The floor test needs floor orientation and the
            // wall test needs wall orientation, so at most one of them can be true.
            boolean snappedFloor = Math.abs(matB.y) < assistanceDistance && !pressed && orientation == Model3D.Orientation.floor;
            boolean snappedWall = Math.abs(matB.z) < assistanceDistance && !pressed && orientation == Model3D.Orientation.wall;
            if (physicMode != PhysicsMode.NO_PHYSIC) {
                // The body moves by exactly the amount that brings its position's Y to
                // -offsetBase.y, leaving the base on Y = 0.
                if (snappedFloor) {
                    object.translateBodyPosition(
                            new Vector32(0, -object.getOffsetBasePos().y - matC2.y, 0),
                            physicMode,
                            objectGroup.getItems()
                    );
                } else if (snappedWall) {
                    // The wall case does the same along Z, leaving the base on Z = 0.
                    object.translateBodyPosition(
                            new Vector32(0, 0, -object.getOffsetBasePos().z - matC2.z),
                            physicMode,
                            objectGroup.getItems()
                    );
                } else {
                    object.translateBodyPosition(
                            new Vector32(value),
                            physicMode,
                            objectGroup.getItems()
                    );
                }
            } else {
                if (snappedFloor) {
                    // Without physics, the object keeps its X and Z and its Y is set to
                    // -offsetBase.y. setPosition gets the flag false, unlike the unsnapped case.
                    Vector32 vector = new Vector32(matC2.x, 0, matC2.z);
                    vector.sub(0, object.getOffsetBasePos().y, 0);
                    object.setPosition(vector.x, vector.y, vector.z, false);
                } else if (snappedWall) {
                    Vector32 vector = new Vector32(matC2.x, matC2.y, 0);
                    vector.sub(0, 0, object.getOffsetBasePos().z);
                    object.setPosition(vector.x, vector.y, vector.z, false);
                } else {
                    // Unsnapped, the value's components are handed straight to setPosition with
                    // the flag true.
                    object.setPosition(
                            value.x,
                            value.y,
                            value.z, true
                    );
                }
            }
        }
    }

}
