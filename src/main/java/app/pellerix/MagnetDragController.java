/*
 * Supplies the placement step for dragging, with magnetism and wall alignment that apply only when
 * physics support is on and the item's mode is not NO_PHYSIC. In that case the item's body is
 * moved by the given vector with the group's items passed along. Depending on the EditorScreen
 * debug flags, it is then pulled by magnetism and aligned behind the contact body, or behind
 * nothing. Otherwise the vector's components are handed straight to setPosition.
 */
package app.pellerix;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.PhysicBody;

import app.editor.controller.EditorScreen;
import app.editor.controller.PlacementManager;
import app.render.scene2.Pointer;
import app.furniture.FurnitureObj;
import app.view.overlay.PhysicsMode;
import gfx.math.vector3.Vector32;

/**
 * MagnetDragController - Drag controller with magnetism effects enabled.
 * <p>
 * Extends DragController to apply magnetism and alignment when placing objects with physics.
 */
public class MagnetDragController extends DragController {

    public MagnetDragController(
            final BasicObj gridObject,
            final PlacementManager objectGroup,
            final Pointer mainPointer
    ) {
        // The gridObject argument is not forwarded; the superclass receives null.
        super(null, objectGroup, mainPointer);
        hide();
    }

    @Override
    public void placeObject(BasicObj object, Vector32 alternativeValue, PhysicsMode physicMode, boolean physicSupportEnabled) {
        if (physicSupportEnabled && physicMode != PhysicsMode.NO_PHYSIC) {
            // The body gets its own copy of the vector, so the body translation cannot change the
            // caller's vector.
            object.translateBodyPosition(
                    new Vector32(alternativeValue), physicMode, objectGroup.getItems()
            );
            // Magnetism runs only with debugOverlay set. Alignment behind the contact body also
            // needs debugWireframe and a non-null contact.
            if (EditorScreen.debugOverlay) {
                final FurnitureObj furniture = (FurnitureObj) object;
                final PhysicBody contactBody =
                        object.applyMagnetism(physicMode, furniture.orientation, objectGroup.getItems());
                if (contactBody != null && EditorScreen.debugWireframe) {
                    object.alignBehind(
                            contactBody,
                            physicMode,
                            furniture.orientation,
                            this.objectGroup.getItems()
                    );
                }
            } else if (EditorScreen.debugWireframe) {
                // Without debugOverlay but with debugWireframe, alignment runs with no contact
                // body.
                object.alignBehind(null,
                        physicMode,
                        ((FurnitureObj) object).orientation,
                        this.objectGroup.getItems()
                );
            }
        } else {
            // The physics-free path hands the vector's components to setPosition with the flag
            // true.
            object.setPosition(
                    alternativeValue.x,
                    alternativeValue.y,
                    alternativeValue.z, true
            );
        }
    }

    @Override
    public void reset() {
    }

}
