/*
 * Describes one node of a model hierarchy: a local transform split into translation, rotation and
 * scale, the mesh and material pairings attached to it, and its child nodes. Each NodePart2 names
 * a mesh and a material by id and may carry transform matrices keyed by string in uvMapping.
 * toString prints the transform and the parts, then only the ids of direct children, without
 * recursing into them.
 */
package model.data;

import app.collections.InnerArray;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import java.util.HashMap;

public class Node2 {

    public final Vector32 translation;

    public final Quaternion2 rotation;

    public final Vector32 scale;

    public final InnerArray<NodePart2> parts;

    public final InnerArray<Node2> children;

    public String id;

    public Node2() {

        // Starts with zero translation and unit scale, so a node whose transform is never set
        // neither offsets nor collapses its contents.
        this.translation = new Vector32(0f);
        this.rotation = new Quaternion2();
        this.scale = new Vector32(1f);

        this.parts = new InnerArray<>(16);
        this.children = new InnerArray<>(16);
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder("Node id : ");

        builder.append(this.id);
        builder.append("\n");
        builder.append("Translation : ");
        builder.append(this.translation.x);
        builder.append(" :: ");
        builder.append(this.translation.y);
        builder.append(" :: ");
        builder.append(this.translation.z);
        builder.append("\n");

        builder.append("Rotation : ");
        builder.append(this.rotation.x);
        builder.append(" :: ");
        builder.append(this.rotation.y);
        builder.append(" :: ");
        builder.append(this.rotation.z);
        builder.append(" :: ");
        builder.append(this.rotation.w);
        builder.append("\n");

        builder.append("Scale : ");
        builder.append(this.scale.x);
        builder.append(" :: ");
        builder.append(this.scale.y);
        builder.append(" :: ");
        builder.append(this.scale.z);
        builder.append("\n");

        builder.append("Node Parts : \n");

        for (NodePart2 part : this.parts) {

            builder.append(part.toString());
        }

        builder.append("Children ids : \n");

        // Lists only the ids of direct children; their own parts and children are not printed
        // here.
        for (Node2 node : this.children) {

            builder.append("    ->");
            builder.append(node.id);
            builder.append("\n");
        }

        builder.append("\n");

        return builder.toString();
    }

    public static class NodePart2 {

        public String meshId;
        public String materialId;
        public HashMap<String, Matrix42> uvMapping;

        @Override
        public String toString() {

            // Prints only the two ids; uvMapping is left out.
            return new StringBuilder("Node Part : materialId = ").append(this.materialId).append(" :: meshId = ").append(this.meshId).append("\n").toString();
        }
    }
}
