/*
 * Merges the nodes of many loaded model instances into one Model, with few draw calls per
 * material. load walks every instance, and collectParts flattens each node tree into MeshEntry
 * lists keyed by material. Each entry keeps the world transform of its part. For each material,
 * load splits the list so that no merged mesh passes the short index range. mergeMeshes then bakes
 * each transform into copied vertex data and rebases the indices. The static tmpVector and
 * tmpMatrix are scratch objects shared by all of these methods.
 */
package app.render.model.merge;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import app.collections.InnerArray;
import gfx.matrix.Matrix42;
import app.assets.descriptors.AssetDescriptor2;
import app.render.model2.Drawable2;
import app.render.factory.loader.Loader;
import app.render.model.node.NodeBase;
import app.scene.model.ModelResource;
import app.scene.model.ModelSceneInstance;
import app.render.material.TaggedMaterial;
import app.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ModelMerger implements Loader {

    /**
     * Scratch vector that is overwritten for every transformed vertex attribute.
     */
    public static final Vector3 tmpVector = new Vector3();
    /**
     * Scratch matrix: collectParts uses it for the combined transform, and mergeMeshes uses it for
     * the rotation-only copy.
     */
    public static final Matrix4 tmpMatrix = new Matrix4();

    /**
     * Pairs a mesh part with its own copy of a world transform, so later writes to tmpMatrix do
     * not change it.
     */
    public static class MeshEntry {
        public final Matrix4 matrix = new Matrix4();
        public MeshPart part;

        public MeshEntry(MeshPart part, Matrix4 matrix) {
            this.part = part;
            this.matrix.set(matrix);
        }
    }

    /**
     * Concatenates entries start to start+size-1 into one static mesh. Vertex size and attributes
     * come from entry 0 of the whole array, so every entry must share that layout.
     */
    public static Mesh mergeMeshes(final InnerArray<MeshEntry> meshes, final int start, final int size) {
        int numVertices = 0, numIndices = 0;
        for (int i = start; i < start + size; ++i) {
            numVertices += meshes.get(i).part.mesh.getNumVertices();
            numIndices += meshes.get(i).part.mesh.getNumIndices();
        }
        short[] indices = new short[numIndices];
        // getVertexSize is in bytes, so dividing by 4 gives floats per vertex. For example,
        // position 3, color 4, normal 3 and UV 2 make 48 bytes, which is 12 floats, so a 4-vertex
        // quad needs 48 floats.
        float[] data = new float[meshes.get(0).part.mesh.getVertexSize() * numVertices / 4];

        // Counts the vertices already written, and later shifts each entry's indices into the
        // merged block.
        short vertexOffset = 0;
        int indexOffset = 0;

        for (int i = start; i < start + size; ++i) {
            final MeshEntry entry = meshes.get(i);
            int n = entry.part.mesh.getNumIndices();
            int s = entry.part.mesh.getNumVertices();
            // The entry's entire backing mesh is copied, not only the range described by its
            // MeshPart.
            float[] vertices = new float[entry.part.mesh.getVertexSize() * entry.part.mesh.getNumVertices() / 4];
            entry.part.mesh.getVertices(vertices);
            VertexAttributes attributes = entry.part.mesh.getVertexAttributes();
            // Zeroing the translation leaves only the rotation and scale, so direction attributes
            // are turned but not moved.
            tmpMatrix.set(entry.matrix).setTranslation(0, 0, 0);
            for (int j = 0; j < s; ++j) {
                int offset = 0;
                for (VertexAttribute attribute : attributes) {
                    // x indexes the merged buffer and y the source buffer, and offset is the float
                    // position inside one vertex. With 12 floats per vertex, j=2 and
                    // vertexOffset=4 give x=72+offset and y=24+offset.
                    int x = (j + vertexOffset) * attributes.vertexSize / 4 + offset;
                    int y = j * attributes.vertexSize / 4 + offset;
                    // Any attribute with one of these usages is read and written as exactly three
                    // floats.
                    if ((attribute.usage & (VertexAttributes.Usage.BiNormal | VertexAttributes.Usage.Tangent | VertexAttributes.Usage.Generic | VertexAttributes.Usage.Normal | VertexAttributes.Usage.Position)) != 0) {
                        // positions take the full matrix, the other transformed attributes only its rotation
                        tmpVector.set(vertices[y], vertices[y + 1], vertices[y + 2]);
                        if ((attribute.usage & VertexAttributes.Usage.Position) != 0)
                            tmpVector.mul(entry.matrix);
                        else
                            tmpVector.mul(tmpMatrix);

                        // Normalized attributes are rescaled to unit length, because the matrix's
                        // scale would otherwise stretch them.
                        if (attribute.normalized) {
                            tmpVector.nor();
                        }

                        data[x] = tmpVector.x;
                        data[x + 1] = tmpVector.y;
                        data[x + 2] = tmpVector.z;
                        offset += 3;
                    } else {
                        // copy over other attributes by value.
                        for (int k = 0; k < attribute.numComponents; k++) {
                            data[x + k] = vertices[y + k];
                        }
                        offset += attribute.numComponents;
                    }
                }
            }

            // Indices are rebased by vertexOffset. A second quad's 0 to 3 becomes 4 to 7 when 4
            // vertices came before it.
            short[] shorts = new short[n];
            entry.part.mesh.getIndices(shorts);
            for (int j = 0; j < n; ++j) {
                indices[indexOffset + j] = (short) (shorts[j] + vertexOffset);
            }

            vertexOffset += entry.part.mesh.getNumVertices();
            indexOffset += n;
        }

        // The new mesh is static and uses entry 0's vertex attributes, matching the layout used to
        // size data.
        final Mesh mesh = new Mesh(true, numVertices, numIndices, meshes.get(0).part.mesh.getVertexAttributes());
        mesh.setIndices(indices);
        mesh.setVertices(data);

        return mesh;
    }

    /**
     * The world transform is transform times node.globalTransform. Each part joins the group of an
     * existing material key with the same tag, the same attribute count, and equal non-texture
     * attributes. If several keys match, the last one iterated wins.
     */
    public static void collectParts(Node node, Matrix4 transform, Map<TaggedMaterial, InnerArray<MeshEntry>> parts) {
        tmpMatrix.set(node.globalTransform);
        tmpMatrix.mulLeft(transform);
        for (final NodePart part : node.parts) {
            final MeshEntry entry = new MeshEntry(part.meshPart, tmpMatrix);
            final TaggedMaterial material = (TaggedMaterial) part.material;

            TaggedMaterial materialToRemove = null;
            for (TaggedMaterial mat : parts.keySet()) {
                boolean equals = true;
                if (Objects.equals(mat.tag, material.tag) && mat.size() == material.size()) {
                    for (Attribute a : mat) {
                        // Texture attributes are skipped, so parts that differ only by texture
                        // share a group and are drawn with the key material's texture.
                        if (!TextureAttribute.is(a.type)) {
                            equals &= a.equals(material.get(a.type));
                        }
                    }
                } else {
                    equals = false;
                }
                if (equals)
                    materialToRemove = mat;
            }
            if (materialToRemove != null) {
                parts.get(materialToRemove).add(entry);
            } else {
                final InnerArray<MeshEntry> v = new InnerArray<MeshEntry>(entry);
                // With no matching key, this part's own material becomes the new group key.
                parts.put((TaggedMaterial) part.material, v);
            }
        }

        // Children get the original transform rather than tmpMatrix, because globalTransform
        // already includes the parent chain. Recursing only after the parts loop keeps tmpMatrix
        // valid while entries copy it.
        for (final Node child : node.getChildren())
            collectParts(child, transform, parts);
    }

    @Override
    public Drawable2 load(Iterable<NodeBase> nodes, Matrix42 translation) {
        Map<TaggedMaterial, InnerArray<MeshEntry>> parts = new HashMap<>();
        final Matrix4 transform = new Matrix4();
        // nodes must be an InnerArray, and every element must be a ModelSceneInstance, or the
        // casts throw.
        InnerArray<NodeBase> nodeArray = (InnerArray<NodeBase>) nodes;
        InnerArray.InnerArrayIterator iterator = ResourceHelper.iterate(nodeArray, nodeArray);
        while (iterator.hasNext()) {
            ModelSceneInstance loadedModel = (ModelSceneInstance) iterator.next();
            for (Node child : loadedModel.instance.nodes) {
                // Each root node gets translation times the instance transform, which collectParts
                // then combines with the node's global transform.
                transform.set(translation.values);
                transform.mul(loadedModel.instance.transform);
                collectParts(child, transform, parts);
            }
        }

        Model model = new Model();
        // One reusable list, cleared for each material, that collects the meshes built for that
        // material.
        final InnerArray<Mesh> meshes = new InnerArray<>(16);
        for (Map.Entry<TaggedMaterial, InnerArray<MeshEntry>> entry : parts.entrySet()) {
            InnerArray<MeshEntry> entries = entry.getValue();
            int total = entries.size;
            meshes.clear();
            int start = 0, count = 0, offset = 0;
            // start a new mesh before the short indices would overflow
            for (int i = 0; i < total; ++i) {
                int partVerticesCount = entries.get(i).part.mesh.getNumVertices();
                offset += partVerticesCount;
                if (offset > Short.MAX_VALUE) {
                    meshes.add(mergeMeshes(entries, start, count));
                    start = start + count;
                    count = 1;
                    offset = partVerticesCount;
                } else {
                    ++count;
                }
            }
            meshes.add(mergeMeshes(entries, start, count));
            InnerArray.ArrayIterator<Mesh> meshIterator = new InnerArray.ArrayIterator<>(meshes);
            while (meshIterator.hasNext()) {
                Mesh mesh = meshIterator.next();
                // Every mesh split from one group becomes its own node and part, and all of them
                // reuse the group's key material.
                Material mat = (Material) entry.getKey();
                MeshPart part = new MeshPart("compressedMesh", mesh, 0, mesh.getNumIndices(), GL20.GL_TRIANGLES);
                Node node = new Node();
                NodePart nodePart = new NodePart(part, mat);
                model.nodes.add(node);
                model.meshes.add(mesh);
                model.materials.add(mat);
                model.meshParts.add(part);
                node.parts.add(nodePart);
            }
        }

        // The drawable's asset name is built by ResourceHelper from the MergedModel_ prefix.
        AssetDescriptor2<Drawable2> descriptor = new AssetDescriptor2<>(ResourceHelper.finishName(ResourceHelper.startName("MergedModel_")), Drawable2.class, true);
        return new ModelResource(model, descriptor, false);
    }
}
