/*
 * Plain data component holding an id, enabled and visible flags, and four-slot arrays of Color2
 * and Vector32 beside single instances of each. The nested subclass adds a texture region, culled
 * and depthTest flags, four Vector22 slots and an opacity starting at 1.
 */
package gfx.model;

import app.graphics.math.Color2;
import graphics.texture.TextureRegion2;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;

public class Environment2 implements Component {
    public boolean enabled;
    public String id;
    /**
     * The array references are final, but all four slots of this array and of vectors start as
     * null until something assigns them.
     */
    public final Color2[] matrices = new Color2[4];
    public final Color2 matrix = new Color2();
    public final Vector32[] vectors = new Vector32[4];
    public final Vector32 vector = new Vector32(0.0f);
    public boolean visible = true;
    
    public static class ExtendedEnvironment extends Environment2 {
        public TextureRegion2 material;
        public boolean culled;
        public final Vector22[] ranges = new Vector22[4];
        public boolean depthTest = true;
        public float opacity = 1.0f;
    }
}
