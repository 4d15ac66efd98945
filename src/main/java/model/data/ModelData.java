/*
 * Holds a converted model's meshes, materials, node hierarchy and animations, together with its
 * descriptor and format version. addMesh and addNode reject duplicate ids, while materials and
 * animations are added straight to their public arrays. toString writes a sectioned dump built
 * from each element's own toString.
 */
package model.data;

import app.assets.descriptors.AssetDescriptor2;
import app.collections.InnerArray;
import gfx.model.Component;
import model.data.material.Material2;

public class ModelData
        implements Component {

    public final InnerArray<Mesh2> meshes;
    public final InnerArray<Material2> materials;
    public final InnerArray<Node2> nodes;
    public final InnerArray<Animation2> animations;
    public final AssetDescriptor2 context;
    public int minorVersion, majorVersion;

    public ModelData(final AssetDescriptor2 descriptor) {

        this.meshes = new InnerArray<>(16);
        this.materials = new InnerArray<>(16);
        this.nodes = new InnerArray<>(16);
        this.animations = new InnerArray<>(16);
        this.context = new AssetDescriptor2(descriptor);
    }

    /**
     * Scans the existing meshes in order. The first one whose id equals the new id throws, with
     * the model path in the message, and nothing is added. Stored meshes need non-null ids,
     * because equals is called on them.
     */
    public void addMesh(final Mesh2 mesh) {

        for (Mesh2 item : this.meshes) {

            if (item.id.equals(mesh.id)) {

                throw new IllegalArgumentException("Mesh with id '" + item.id + "' already in model " + this.context.path);
            }
        }

        this.meshes.add(mesh);
    }

    /**
     * Same duplicate check as addMesh, but it compares only against nodes held directly in this
     * list; children nested inside a node are not checked.
     */
    public void addNode(final Node2 node) {

        for (Node2 item : this.nodes) {

            if (item.id.equals(node.id)) {

                throw new IllegalArgumentException("Node with id '" + item.id + "' already in model " + this.context.path);
            }
        }

        this.nodes.add(node);
    }

    public int getVersion() {

        // Packs the version as major times ten plus minor, so 0.1 gives 1 and 1.2 gives 12. The
        // values stay distinct only while minor is between 0 and 9.
        return (this.majorVersion * 10) + this.minorVersion;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder("Content of the ");

        builder.append(this.context.path);
        builder.append(" Converted InnerModel data : \n");
        builder.append("   -> Version : ");
        builder.append(this.majorVersion);
        builder.append("::");
        builder.append(this.minorVersion);
        builder.append("\n");

        builder.append("/********************************************************************************/");
        builder.append("\n");

        builder.append("   Number of Meshes : ");
        builder.append(this.meshes.size);
        builder.append("\n");

        for (Mesh2 mesh : this.meshes) {

            builder.append(mesh.toString());
        }

        builder.append("/********************************************************************************/");
        builder.append("\n");

        builder.append("   Number of Materials : ");
        builder.append(this.materials.size);
        builder.append("\n");

        for (Material2 material : this.materials) {

            builder.append(material.toString());
        }

        builder.append("/********************************************************************************/");
        builder.append("\n");

        builder.append("   Number of Nodes : ");
        builder.append(this.nodes.size);
        builder.append("\n");

        for (Node2 node : this.nodes) {

            builder.append(node.toString());
        }

        return builder.toString();
    }
}
