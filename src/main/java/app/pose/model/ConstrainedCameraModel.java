/*
 * Wraps another model and fixes its up constraint. Before each calibrate it pushes a copy of
 * constraintVector into the delegate, so a setUpConstraint call made through the wrapper lasts
 * only until the next calibrate.
 */
package app.pose.model;

import geometry.math.Point3D;

public class ConstrainedCameraModel extends DelegatingCameraModel {

    public final Point3D constraintVector;

    public ConstrainedCameraModel(CameraModel delegate,Point3D constraintVector) {
        super(delegate);
        this.constraintVector = constraintVector;
    }

    @Override
    public void calibrate(Point3D[] cornersImage, Point3D[] cornersWorld) {
        // The delegate gets a new Point3D, so it never holds a reference to constraintVector
        // itself.
        delegate.setUpConstraint(new Point3D(this.constraintVector.x, this.constraintVector.y, this.constraintVector.z));
        delegate.calibrate(cornersImage,cornersWorld);
    }
}
