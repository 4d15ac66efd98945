/*
 * Base class for pose estimators. A caller sets position and viewport, then calls calibrate with
 * image and world corner pairs, then reads a CornerTriple from getPose. The PnP subclass reads
 * position x/y as focal lengths and viewCenter as the principal point.
 */
package app.pose.model;

import app.vellafen.CornerTriple;
import geometry.math.Point3D;

public abstract class CameraModel {

    public final Point3D position = new Point3D(0,0,0);
    public final Point3D viewSize = new Point3D(0,0,0);
    public final Point3D viewCenter = new Point3D(0,0,0);

    public abstract void reset();
    public abstract void calibrate(Point3D[] cornersImage, Point3D[] cornersWorld);
    public abstract CornerTriple getPose();

    public void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }

    /**
     * Example: setViewport(640, 480) gives viewSize (640, 480) and viewCenter (320, 240).
     */
    public void setViewport(int w, int h) {
        this.viewSize.setXY(w,h);
        this.viewCenter.setXY(w*0.5f,h*0.5f);
    }

    public abstract void setUpConstraint(Point3D upVector);
}
