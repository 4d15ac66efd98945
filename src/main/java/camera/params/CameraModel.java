/*
 * Holds image capture parameters as 2D values in Point3D fields, with z left at zero, and formats
 * them for display; the constructor only sets defaults.
 */
package camera.params;

import geometry.math.Point3D;

/**
 *  Représente une image et ces caractères de captures.
 */
public class CameraModel 
{
    public Point3D focal;
    public Point3D sensorSize;

    public Point3D imageResolution;
    public Point3D imageSize;

    public CameraModel() {
        this.focal
            = new Point3D( 5f , 5f );
        this.sensorSize
            = new Point3D( 7f , 7f );
        this.imageResolution
            = new Point3D(0f, 0f, 0f);

            
        this.imageSize
            = new Point3D(0f, 0f, 0f);
    }
    
    @Override
    public String toString() {
        // The resolution and size components are cast to int because %d rejects float arguments at
        // runtime; a width of 1920.7 prints as 1920.
        return String.format(
        	    "[ focal=(%f,%f), sensorSize=(%f,%f), imageResolutionSize=(%d,%d), imageSize=(%d,%d) ]" ,
        	    this.focal.x ,
        	    this.focal.y ,
        	    this.sensorSize.x ,
        	    this.sensorSize.y ,
        	    (int) this.imageResolution.x ,
        	    (int) this.imageResolution.y ,
        	    (int) this.imageSize.x ,
        	    (int) this.imageSize.y
        	);
    }
}
