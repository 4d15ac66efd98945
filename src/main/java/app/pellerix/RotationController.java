/*
 * Rotates the selected furniture about a given centre, around Y for floor items and around Z for
 * wall items. rotateGroup first turns the selection box. It can then snap the box towards a
 * multiple of 90°, adding the snap correction to the requested angle. Next it turns each item
 * through rotateObject. When physics lets an item turn less than asked, the items already rotated
 * are corrected so the whole group ends at the same angle.
 */
package app.pellerix;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.editor.controller.PlacementManager;
import app.render.scene2.Pointer;
import app.collections.InnerArray;
import app.comparator.OrientedBox;
import app.furniture.FurnitureObj;
import app.graphics.math.Quaternion2;
import app.view.overlay.GeometryUtils;
import app.view.overlay.PhysicsMode;
import gfx.matrix.Matrix42;
import gfx.math.vector3.Vector32;

/**
 * RotationController - Controller for rotating furniture objects around the group center.
 *
 * <p>Extends RotateController to provide actual rotation transformations via rotateGroup.
 * When enabled, the selection box is snapped towards 0° or 90° within a 5° margin.
 *
 * @see RotateController
 * @see PelleRix
 */
public class RotationController extends RotateController {

    public RotationController(
            final BasicObj gridObject,
            final PlacementManager objectGroup,
            final Pointer mainPointer
    ) {
        // The gridObject argument is not forwarded; the superclass receives null.
        super(null, objectGroup, mainPointer);
    }

    @Override
    public float rotateGroup(InnerArray<FurnitureObj> groupSelection, float degrees, Model3D.Orientation orientation, boolean snapOnDegreeEnabled, Vector32 worldCenter) {
        // An empty group or a zero angle returns the request unchanged without touching the box or
        // items.
        if (groupSelection.size < 1 || degrees == 0) return degrees;

        Matrix42 mateo = objectGroup.selectionBox.getMatrixCopy();
        Quaternion2 angleDet = new Quaternion2();
        // newAngle is the box's angle about the rotation axis before this turn. snapAngle uses it
        // to tell whether the box was already near a multiple of 90°.
        mateo.getRotation(angleDet, true);
        float newAngle = 0;
        switch (orientation) {
            case floor:
                Vector32 typeOfRot = Vector32.Y;
                newAngle = angleDet.angleDeg(typeOfRot);
                Matrix42 rotMatrix = new Matrix42();
                rotMatrix.setRotationAround(worldCenter, new Quaternion2(typeOfRot, degrees));
                objectGroup.selectionBox.transform(rotMatrix);
                if (snapOnDegreeEnabled) {
                    float delta = snapAngle(objectGroup.selectionBox,new Vector32(typeOfRot),degrees,newAngle,worldCenter);
                    // snapAngle signals "no snap" with positive infinity, so only a finite result
                    // changes the angle passed to the items.
                    if(!Float.isInfinite(delta)){
                        degrees += delta;
                    }
                }
                break;
            case wall:
                typeOfRot = Vector32.Z;
                newAngle = angleDet.angleDeg(typeOfRot);
                rotMatrix = new Matrix42();
                // The selection box is turned around Z here, matching the axis the angle is measured around.
                rotMatrix.setRotationAround(worldCenter, new Quaternion2(typeOfRot, degrees));
                objectGroup.selectionBox.transform(rotMatrix);
                if (snapOnDegreeEnabled) {
                    float delta = snapAngle(objectGroup.selectionBox,new Vector32(typeOfRot),degrees,newAngle,worldCenter);
                    if(!Float.isInfinite(delta)){
                        degrees += delta;
                    }
                }
                break;
        }


        // Each item may report a smaller angle than requested. For example, if 10° is asked and
        // item 2 only reaches 6°, items 0 and 1 get a further -4°, and every later item is asked
        // for 6°.
        for (int i = 0; i < groupSelection.size; i++) {

            FurnitureObj furniture = groupSelection.get(i);
            float check = rotateObject(furniture,furniture.getPhysicMode(),orientation,degrees,worldCenter,groupSelection);
            if(!GeometryUtils.isWithin(degrees,check,0.1f)){
                float delta = check - degrees;
                for (int j = i - 1; j >= 0; j--) {
                    FurnitureObj obj = groupSelection.get(j);
                    rotateObject(obj, obj.getPhysicMode(), orientation, delta, worldCenter,groupSelection);
                }
            }
            degrees = check;
        }
        // Returns the angle the last item actually took, which the caller subtracts from its
        // accumulated angle.
        return degrees;
    }

    /**
     * Measures the box's X axis against Z about typeOfRot, reduced modulo 90. Java's % keeps the
     * sign, so -3 stays -3. A result within 5° of 0 or of 90 turns the box to close that gap, with
     * the direction set by maxRot's sign and by whether newAngle was already near a multiple of
     * 90°. The turn applied is returned.
     */
    public final float snapAngle(OrientedBox box,Vector32 typeOfRot,float maxRot,float newAngle,Vector32 worldCenter){
        Quaternion2 mateo = new Quaternion2().setFromVectors(box.getAxisX(), Vector32.Z);
        float snapAngle = mateo.angleDeg(typeOfRot);
        snapAngle %= 90;
        float margin = 5;
        if(GeometryUtils.isWithin(snapAngle, 0, margin)){
            newAngle %= 90;
            if(!GeometryUtils.isWithin(newAngle,0,margin) && !GeometryUtils.isWithin(newAngle,90,margin)){
                if (maxRot <= 0) snapAngle = -snapAngle;
                return applyRotation(box, typeOfRot, snapAngle,worldCenter);
            }else{
                if (!(maxRot <= 0)) snapAngle = -snapAngle;
                return applyRotation(box, typeOfRot, snapAngle,worldCenter);
            }
        }else if(GeometryUtils.isWithin(snapAngle, 90, margin)){
            // Near 90 the correction is the remaining gap, e.g. a reading of 87 gives 3.
            snapAngle = 90 - snapAngle;
            newAngle %= 90;
            if(!GeometryUtils.isWithin(newAngle,90,margin) && !GeometryUtils.isWithin(newAngle,0,margin)){
                if (maxRot <= 0) snapAngle = -snapAngle;
                return applyRotation(box, typeOfRot, snapAngle,worldCenter);
            }else{
                if (!(maxRot <= 0)) snapAngle = -snapAngle;
                return applyRotation(box, typeOfRot, snapAngle,worldCenter);
            }
        }
        // Neither near 0 nor near 90, so no snap: the sentinel tells rotateGroup to leave the
        // angle alone.
        return Float.POSITIVE_INFINITY;
    }

    /**
     * Physics items return whatever angle applyBodyRotation permits. Physics-free items are turned
     * by the full amount, which is returned. Other orientations are left untouched and the request
     * is returned unchanged.
     */
    public final float rotateObject(BasicObj furniture,PhysicsMode physicsMode,Model3D.Orientation orientation, float degrees, Vector32 worldCenter,InnerArray<FurnitureObj> groupSelection) {
        switch (orientation){
            case floor:
                Vector32 typeOfRot = Vector32.Y;
                if(physicsMode != PhysicsMode.NO_PHYSIC) {
                    degrees = furniture.applyBodyRotation(typeOfRot, degrees, worldCenter, groupSelection);
                }else{
                    furniture.rotateAround(typeOfRot, degrees,worldCenter);
                }
                break;
            case wall:
                typeOfRot = Vector32.Z;
                if(physicsMode != PhysicsMode.NO_PHYSIC) {
                    degrees = furniture.applyBodyRotation(typeOfRot,degrees,worldCenter,groupSelection);
                }else{
                    furniture.rotateAround(typeOfRot, degrees,worldCenter);
                }
                break;
        }
        return degrees;
    }

    /**
     * Turns the box about the given point and returns the angle, which callers use as the
     * correction applied.
     */
    public final float applyRotation(OrientedBox region,Vector32 rot,float angle,Vector32 world){
        Matrix42 rotMatrix = new Matrix42();
        rotMatrix.setRotationAround(world, new Quaternion2(rot,angle));
        region.transform(rotMatrix);
        return angle;
    }

    @Override
    public void reset() {

    }
}
