/*
 * Base shape data: a name, a Color2 obtained by cpy() from Colors.BLACK, and min and max Vector32
 * bounds both starting at the origin.
 */
package gfx.model;

import app.graphics.math.Color2;
import app.graphics.math.Colors;
import gfx.math.vector3.Vector32;

public class Primitive implements Component {
    
        public String name;
        public final Color2 transform = Colors.BLACK.cpy();
        public final Vector32 min = new Vector32(0.0f);
        public final Vector32 max = new Vector32(0.0f);

}
