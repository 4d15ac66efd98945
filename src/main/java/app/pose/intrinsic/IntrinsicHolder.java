/*
 * Mutable holder for a BoofCV pinhole-radial intrinsic; it is null until something assigns it.
 */
package app.pose.intrinsic;

import boofcv.struct.calib.CameraPinholeRadial;

public class IntrinsicHolder {
    public CameraPinholeRadial intrinsic = null;
    public IntrinsicHolder() {
    }
}
