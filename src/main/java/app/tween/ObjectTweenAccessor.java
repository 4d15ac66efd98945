/*
 * Lets the tween engine animate a TrackballController's camera pose through numbered tween types:
 * heading around the target, height, position, target, up vector, heading around a shared pivot,
 * and distance to the target. getValues reads the current pose through loadPose, copies the chosen
 * quantity into the array and returns how many floats it wrote. setValues writes the tweened
 * floats into that pose and pushes it with applyPose, then always re-aims the camera at the
 * controller's current target. Two static helpers convert headings to and from spherical azimuth,
 * and each undoes the other.
 */
package app.tween;

import aurelienribon.tweenengine.TweenAccessor;

import gfx.math.Spherical;
import gfx.math.VectorBase;
import gfx.math.vector3.Vector32;

public class ObjectTweenAccessor implements TweenAccessor {
    /**
     * Pivot for tween type 6, shared by every accessor instance; while it is null, type 6 reads no
     * values and moves no position.
     */
    public static Vector32 rotationTarget;

    /**
     * Turns an offset's azimuth into a heading in degrees by negating it, adding 450 and wrapping
     * by 360: azimuth 0 gives 90, and azimuth 90° gives 0. For azimuths from -180° to 180° the sum
     * stays positive, so results fall in [0, 360).
     */
    public static float getHeadingDegrees(Vector32 offset) {
        return (float) (-Math.toDegrees(new Spherical(offset).azimuth) + 450.0d) % 360.0f;
    }

    /**
     * Moves point in place to the given heading around center, keeping its spherical radius and
     * polar angle, and returns the same object. The azimuth is set to 90 minus the heading, so
     * getHeadingDegrees gives the heading back: heading 30 sets azimuth 60°, and -60 + 450 wrapped
     * by 360 is 30.
     */
    public static Vector32 rotateVector(float angle, Vector32 point, Vector32 center) {
        Vector32 offset = new Vector32(point);
        offset.subVector(center);
        Spherical spherical = new Spherical(offset.x, offset.y, offset.z);
        spherical.azimuth = Math.toRadians((double) ((-angle) + 90.0f));
        point.setVector(spherical.toCartesian());
        point.addVector(center);
        return point;
    }

    @Override
    public int getValues(Object obj, int i, float[] fArr) {
        TrackballController trackballController = (TrackballController) obj;
        Vector32 position = new Vector32(0.0f);
        Vector32 target = trackballController.target;
        Vector32 up = new Vector32(0.0f);
        // Direction goes into a throwaway vector because no read type needs it; target is the
        // controller's own vector, not a copy.
        trackballController.loadPose(position, new Vector32(0.0f), up);
        int count = 1;
        switch (i) {
            case 1:
                Vector32 fromTarget = new Vector32(position);
                fromTarget.subVector(trackballController.target);
                fArr[0] = getHeadingDegrees(fromTarget);
                break;
            case 2:
                fArr[0] = position.y;
                break;
            case 3:
                fArr[0] = position.x;
                fArr[1] = position.y;
                fArr[2] = position.z;
                count = 3;
                break;
            case 4:
                fArr[0] = target.x;
                fArr[1] = target.y;
                fArr[2] = target.z;
                count = 3;
                break;
            case 5:
                fArr[0] = up.x;
                fArr[1] = up.y;
                fArr[2] = up.z;
                count = 3;
                break;
            case 6:
                if (rotationTarget != null) {
                    Vector32 fromRotationTarget = new Vector32(position);
                    fromRotationTarget.subVector(rotationTarget);
                    fArr[0] = getHeadingDegrees(fromRotationTarget);
                    break;
                }
                // With no pivot set, zero tells the engine that no values were read.
                count = 0;
                break;
            case 7:
                // Distance from the camera to the target: position (0,3,4) with the target at the
                // origin gives 5.
                fArr[0] = (float) Math.sqrt((double) ((VectorBase) target).dst2((VectorBase) position));
                break;
            default:
                // -1 marks any type outside 1 to 7.
                count = -1;
                break;
        }
        return count;
    }

    @Override
    public void setValues(Object obj, int i, float[] fArr) {
        TrackballController trackballController = (TrackballController) obj;
        Vector32 position = new Vector32(0.0f);
        Vector32 direction = new Vector32(0.0f);
        Vector32 up = new Vector32(0.0f);
        Vector32 target = trackballController.target;
        // Each branch starts from the current pose, so the components it does not touch survive
        // the applyPose call.
        trackballController.loadPose(position, direction, up);
        switch (i) {
            case 1:
                rotateVector(fArr[0], position, trackballController.target);
                position.setVector(position);
                trackballController.applyPose(position, direction, up);
                break;
            case 2:
                position.y = fArr[0];
                trackballController.applyPose(position, direction, up);
                break;
            case 3:
                position.setValues(fArr[0], fArr[1], fArr[2]);
                trackballController.applyPose(position, direction, up);
                break;
            case 4:
                // Only the target object is replaced here; the re-aim below reads the field again,
                // so the camera turns toward the new target.
                trackballController.target = new Vector32(fArr[0], fArr[1], fArr[2]);
                break;
            case 5:
                up.setVector(new Vector32(fArr[0], fArr[1], fArr[2]));
                trackballController.applyPose(position, direction, up);
                break;
            case 6:
                Vector32 pivot = rotationTarget;
                if (pivot != null) {
                    rotateVector(fArr[0], position, pivot);
                    position.setVector(position);
                    trackballController.applyPose(position, direction, up);
                    break;
                }
                break;
            case 7:
                // Places the camera the tweened distance behind the target, along the view
                // direction loaded above: a target at the origin, direction (0,0,-1) and value 5
                // give position (0,0,5).
                Vector32 newPosition = new Vector32(target);
                Vector32 backward = new Vector32(direction);
                backward.scale(-1.0f);
                newPosition.addVector((Vector32) backward.scaledBy(fArr[0]));
                position.setVector(newPosition);
                trackballController.applyPose(position, direction, up);
                break;
        }
        // Re-orient the camera so that it looks at the target with an upright up vector, or one
        // aligned with the tweened up vector for type 5.
        Vector32 currentTarget = trackballController.target;
        Vector32 forward = new Vector32(currentTarget);
        forward.subVector(new Vector32(position));
        forward.normalize();
        // Only type 5 takes the tweened up vector as reference; every other type uses the world Y
        // axis, which keeps the camera upright.
        Vector32 worldUp = i == 5 ? up : Vector32.Y;
        Vector32 side = new Vector32(worldUp);
        side.crossVector(new Vector32(forward));
        side.normalize();
        Vector32 newUp = new Vector32(forward);
        Vector32 normalizedSide = new Vector32(side);
        normalizedSide.normalize();
        // Crossing forward with the side vector gives an up vector perpendicular to both, so the
        // frame handed to applyPose is orthogonal.
        newUp.crossVector(normalizedSide);
        trackballController.applyPose(null, forward, newUp);
    }
}
