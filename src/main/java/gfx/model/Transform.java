/*
 * Component with a Color2 from Colors.BLACK, translation and pivot starting at the origin, an
 * angle range of 0 to 360 held in a Vector22, and six divisions.
 */
package gfx.model;

import app.graphics.math.Color2;
import app.graphics.math.Colors;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;

public class Transform implements Component {

    public final Color2 matrix = Colors.BLACK.cpy();
    public final Vector32 translation = new Vector32(0.0f);
    public final Vector32 pivot = new Vector32(0.0f);
    public final Vector22 angleRange = new Vector22(0.0f, 360.0f);
    public int divisions = 6;

}
