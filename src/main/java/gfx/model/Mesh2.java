/*
 * Mesh component that keeps the vertex and index arrays, an attribute bitmask and a Color2 exactly
 * as references passed to the constructor; the arrays are not copied.
 */
package gfx.model;

import app.graphics.math.Color2;

public class Mesh2 implements Component {

    public float[] vertices;
    public short[] indices;
    public long attributes;
    public Color2 transform;

    public Mesh2(float[] tVertexArray, short[] tIndexArray, long attributes, Color2 transform) {
        this.vertices = tVertexArray;
        this.indices = tIndexArray;
        this.attributes = attributes;
        this.transform = transform;
    }

    /**
     * Each constant is a distinct bit (1, 16 and 256), so position together with normal in
     * attributes is 17, and each can be tested with a bitwise AND.
     */
    public static enum VertexAttribute2 {
        COMPONENT_POSITION(0x1 << 0x0),
        COMPONENT_NORMAL(0x1 << 0x4),
        COMPONENT_TEXTURECOORD(0x1 << 0x8);

        public final long value;

        private VertexAttribute2(long value) {
            this.value = value;
        }
        
    }

}
