/*
 * Sphere settings: a per-axis scale starting at 1, azimuth and polar ranges starting at 0 to 360
 * held as Vector22 x and y, a Color2 from Colors.WHITE, and six slices and six stacks.
 */
package gfx.model;

import app.graphics.math.Color2;
import app.graphics.math.Colors;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;

public class SphereShape implements Component {
    
    public final Vector32 scale = new Vector32(1.0f);
    public final Vector22 azimuthRange = new Vector22(0.0f, 360.0f);
    public final Vector22 polarRange = new Vector22(0.0f, 360.0f);
    public final Color2 matrix = Colors.WHITE.cpy();
    public int slices = 6;
    public int stacks = 6;

}
