/*
 * Forwards each operation to a wrapped CameraModel, so a subclass can override just one step.
 * setPosition and setViewport also go to the delegate, which means the wrapper's own inherited
 * position, viewSize and viewCenter stay at zero and all real state lives in the delegate. A null
 * delegate makes every call fail.
 */
package app.pose.model;

import app.vellafen.CornerTriple;
import geometry.math.Point3D;

public class DelegatingCameraModel extends CameraModel {

    public CameraModel delegate;

    public DelegatingCameraModel(CameraModel delegate) {
        this.delegate = delegate;

    }

    @Override
    public void reset() {
        delegate.reset();
    }
    @Override
    public void calibrate(Point3D[] cornersImage, Point3D[] cornersWorld) {
        delegate.calibrate(cornersImage, cornersWorld);
    }
    @Override
    public CornerTriple getPose() {
        return delegate.getPose();
    }
    @Override
    public void setPosition(float x,float y) {
        delegate.setPosition(x, y);
    }
    @Override
    public void setViewport(int w, int h) {
        delegate.setViewport(w, h);
    }
    @Override
    public void setUpConstraint(Point3D upVector) {
        delegate.setUpConstraint(upVector);
    }
}
