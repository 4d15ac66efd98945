/*
 * Describes one vertex attribute as a usage bit flag plus the number of components it takes. index
 * tells apart several attributes of the same usage, such as multiple texture coordinate sets. The
 * static factories fix the flag and size for each common kind, and toString maps a single flag
 * back to a label.
 */
package model.data;

public class VertexAttribute2 {

    // Usage flag, one bit per kind of attribute (see toString()).
    public final int usage;
    /**
     * Mesh2 sums these to get the per-vertex stride: 3 for position, 4 for either color form, 2
     * for texture coordinates.
     */
    public final int numComponents;
    public final int index;

    public VertexAttribute2(final int usage,
                            final int numComponents) {

        this.usage = usage;
        this.numComponents = numComponents;
        // The two-argument form always sets index 0.
        this.index = 0;
    }

    public static VertexAttribute2 binormal() {

        return new VertexAttribute2(256, 3);
    }

    public static VertexAttribute2 colorPacked() {

        return new VertexAttribute2(4, 4);
    }

    public static VertexAttribute2 colorUnpacked() {

        return new VertexAttribute2(2, 4);
    }

    public static VertexAttribute2 normal() {

        return new VertexAttribute2(8, 3);
    }

    public static VertexAttribute2 position() {

        return new VertexAttribute2(1, 3);
    }

    public static VertexAttribute2 tangent() {

        return new VertexAttribute2(128, 3);
    }

    public static VertexAttribute2 textureCoordinate(final int index) {

        return new VertexAttribute2(16, 2, index);
    }

    @Override
    public String toString() {

        // Matches exact values only, so a combined mask such as 1 plus 8, which is 9, falls
        // through to UNKNOWN.
        switch (usage) {

            case 1:

                return "POSITON TYPE\n";

            case 2:

                return "COLOR_UNPACKED TYPE\n";

            case 4:

                return "COLOR_PACKED TYPE\n";

            case 8:

                return "NORMAL TYPE\n";

            case 16:

                return "TEXTURE_COORDINATE TYPE\n";

            case 32:

                return "GENERIC TYPE\n";

            case 64:

                return "BONE_WEIGHT TYPE\n";

            case 128:

                return "TANGENT TYPE\n";

            case 256:

                return "BINORMAL TYPE\n";
        }

        return "UNKNOWN";
    }

    public VertexAttribute2(final int usage,
                            final int numComponents,
                            final int index) {

        this.usage = usage;
        this.numComponents = numComponents;
        this.index = index;
    }
}
