package app.vellafen;

import geometry.math.Point3D;

/**
 * Three vectors, each starting at (0, 0, 0).
 */
public class CornerTriple
{
    public Point3D focalLength = new Point3D(0, 0, 0);
    public Point3D sensorSize = new Point3D(0, 0, 0);
    public Point3D camera = new Point3D(0, 0, 0);
    // As a camera pose: the position, the up vector and the viewing direction.
    public Point3D pointA = new Point3D(0, 0, 0);
    public Point3D pointB = new Point3D(0, 0, 0);
    public Point3D pointC = new Point3D(0, 0, 0);
}
