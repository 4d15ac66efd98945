/*
 * Holds a mesh: its vertex layout, a flat float array of interleaved vertex data, and parts that
 * each index into those vertices with a primitive type. The toString methods build a readable dump
 * for inspection and cut long arrays off after their first 50 entries.
 */
package model.data;

import app.collections.InnerArray;
import gfx.math.vector2.Vector22;

public class Mesh2 {

    public String id;
    public VertexAttribute2[] attributes;
    public float[] vertices;
    public InnerArray<MeshPart2> parts;

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder("Content of the Mesh : ");

        builder.append(this.id);
        builder.append("\n");
        builder.append("Attribute of the Mesh :\n");

        // Stride is the summed component count of all attributes, meaning floats per vertex. With
        // position (3) and normal (3) it is 6, so 60 floats count as 10 vertices. The attributes
        // array must not be empty, since a stride of 0 would make the count divide by zero.
        int stride = 0;

        for (VertexAttribute2 group : this.attributes) {

            stride += group.numComponents;
            builder.append(group.toString());
        }

        builder.append("    Number of Vertices managed : ");
        builder.append(this.vertices.length / stride);
        builder.append("\n");

        // Arrays shorter than 50 print in full; otherwise only the first 50 values print, followed
        // by an ellipsis.
        if (this.vertices.length < 50) {

            builder.append("Vertices : \n");

            for (float vertice : this.vertices) {

                builder.append(vertice);
                builder.append("::");
            }

        } else {

            builder.append("Vertices : \n");

            for (int i = 0; i < 50; i++) {

                builder.append(this.vertices[i]);
                builder.append("::");
            }

            builder.append("....");
        }

        builder.append("\n");

        builder.append("Mesh Parts : \n");

        for (MeshPart2 view : this.parts) {

            builder.append(view.toString());
            builder.append("\n");
        }

        return builder.toString();
    }

    public static class MeshPart2 {

        public String id;
        public PrimitiveType primitiveType;
        public int[] indices;
        public Vector22 bounds;

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder("    Name of the Mesh Part : ");

            builder.append(this.id);
            builder.append("\n");
            builder.append("    Number of Indices managed : ");
            builder.append(this.indices.length);
            builder.append("\n");
            builder.append("    Number of Triangles managed : ");
            // The count is the indices divided by 3 whatever primitiveType is, so 12 indices
            // report 4 triangles.
            builder.append(this.indices.length / 3);
            builder.append("\n");

            if (this.indices.length < 50) {

                builder.append("Vertices : \n");

                // Each int index is widened to float here, so short lists print an index of 3 as
                // 3.0.
                for (float vertice : this.indices) {

                    builder.append(vertice);
                    builder.append("::");
                }

            } else {

                builder.append("Vertices : \n");

                for (int i = 0; i < 50; i++) {

                    builder.append(this.indices[i]);
                    builder.append("::");
                }

                builder.append("....");
            }

            builder.append("\n");

            return builder.toString();
        }

        public enum PrimitiveType {

            POINT,
            LINE,
            LINE_STRIP,
            LINE_LOOP,
            TRIANGLE,
            TRIANGLE_STRIP,
            TRIANGLE_FAN,
        }
    }
}
