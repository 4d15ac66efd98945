/*
 * Loads a scene JSON with a header, binaries, nodes, geometries, buffers, vertex layouts and
 * materials, reading index and vertex data from binary blobs by offset and length. addMaterials
 * does the mesh work: it reads the length unit and up axis, stores the binary uris on the source,
 * and builds the meshes of every Mesh3D node. It files those meshes in meshesByNode under each
 * node's position in the nodes array. parseRootNode relies on that state, so it must run after
 * addMaterials: buildNode walks the tree from the root index, attaches the stored meshes and
 * scales translations by the unit, and the root is then turned by the up axis.
 */
package gltf.parser.scene;

import app.collections.InnerArray;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;
import model.error.ModelException;
import model.binary.ModelBinaryData;
import model.data.Mesh2;
import model.data.ModelData;
import model.data.Node2;
import model.data.VertexAttribute2;
import app.gltf.material.MaterialLoader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ThreeDxModelLoader extends ModelParser {
    /**
     * Set from the header in addMaterials, then handed to readFloats and buildNode to convert
     * lengths.
     */
    public LengthUnit unit;
    /**
     * Axis the header names as up, which parseRootNode rotates toward Y.
     */
    public Vector32 upVector;
    /**
     * Keyed by a node's position in the nodes array, counting every node type, so buildNode can
     * look meshes up by the child indices it reads.
     */
    public final Map<Integer, InnerArray<Mesh2>> meshesByNode = new HashMap<>();

    public ThreeDxModelLoader(MaterialLoader<ModelBinaryData, JsonValue> reader, ModelBinaryData source, JsonValue data) {
        super(reader, source, data);
    }

    @Override
    public void addMaterials(ModelData modelData) {
        JsonValue head = data.get("header");
        if (head != null) {
            // Only the major version comes from the header, defaulting to 0, and the minor version
            // is always 0.
            modelData.majorVersion = head.getShort("version", (short) 0);
            modelData.minorVersion = 0;

            // Defaults to mm, and an unrecognised unit stops the load with a ModelException.
            switch(head.getString("unit", "mm")) {
                case "m":
                    unit = LengthUnit.METER;
                    break;
                case "inch":
                    unit = LengthUnit.INCH;
                    break;
                case "mm":
                    unit = LengthUnit.MILIMETER;
                    break;
                default:
                    throw new ModelException("Model Parser 3DX", "Unknown model unit : \"" + head.getString("unit") + "\"");
            }

            Vector32 up = new Vector32(0.0F);
            // Defaults to Z, and only X, Y and Z are accepted.
            switch(head.getString("upAxis", "Z")) {
                case "X":
                    up.setVector(Vector32.X);
                    break;
                case "Y":
                    up.setVector(Vector32.Y);
                    break;
                case "Z":
                    up.setVector(Vector32.Z);
                    break;
                default:
                    throw new ModelException("Model Parser 3DX", "Unknown Up vector type in header \"" + head.getString("upAxis") + "\"");
            }
            upVector = up;
        }

        ModelBinaryData binarySource = source;
        InnerArray<String> binaries = new InnerArray<>(16);
        JsonValue binariesJson = data.get("binaries");
        if (binariesJson != null) {
            // Each entry must have a uri; getString throws otherwise, and that error is rethrown
            // with the entry's JSON text added.
            for (JsonValue child = binariesJson.child; child != null; child = child.next) {
                try {
                    binaries.add(child.getString("uri"));
                } catch (IllegalArgumentException exception) {
                    throw new IllegalArgumentException("Binary " + child.toString() + " exception with : " + exception.getMessage());
                }
            }
        }
        // Assigned even when binaries is absent, in which case the source holds an empty list.
        binarySource.binaryNames = binaries;

        JsonValue node = data.get("nodes").child();
        // Counts every node, not only Mesh3D ones, so it always equals the node's position in the
        // array.
        int nodeIndex = 0;
        for(; node != null; node = node.next()) {
            if (node.getString("type").equals("Mesh3D")) {
                JsonValue nodeGeometries = node.get("geometries");
                InnerArray<Integer> nodeGeoIndices = new InnerArray<>(16);

                for(int geometryIndex = 0; geometryIndex < nodeGeometries.size; ++geometryIndex) {
                    nodeGeoIndices.add(nodeGeometries.getInt(geometryIndex));
                }

                // A node-level material, when present, names the material for every drawing group
                // of every geometry below.
                JsonValue nodeMaterial = node.get("material");
                JsonValue geometries = data.get("geometries");
                InnerArray<Mesh2> meshList = new InnerArray<>(16);

                InnerArray.InnerArrayIterator<Integer> itr = new InnerArray.InnerArrayIterator<>(nodeGeoIndices);
                while (itr.hasNext()) { //Mesh Loop
                    JsonValue geom = geometries.get(itr.next());
                    Mesh2 geomToMesh = new Mesh2();
                    // All geometries of one node get the same mesh id: the node name, or else
                    // mesh<nodeIndex>, such as mesh4.
                    geomToMesh.id = node.getString("name", "mesh" + nodeIndex);
                    geomToMesh.vertices = new float[0];

                    InnerArray<VertexAttribute2> attributes = new InnerArray<>(16);
                    JsonValue indexBufferRef = geom.get("indexBuffer");
                    int[] indices;
                    if (indexBufferRef != null) {
                        // The indexBuffer value is a position in the buffers array that vertex
                        // buffers also use; readIndices gets a stream over the whole binary plus
                        // the slice's offset and length.
                        JsonValue indexBuffer = data.get("buffers").get(geom.getInt("indexBuffer"));
                        int binaryIndex = indexBuffer.getInt("binary");
                        int byteOffset = indexBuffer.getInt("byteOffset");
                        int byteLength = indexBuffer.getInt("byteLength");

                        try {
                            indices = readIndices(new ByteArrayInputStream(source.getBinary(binaryIndex)), byteOffset, byteLength, indexBuffer);
                        } catch (IOException exception) {
                            throw new ModelException("Model Parser 3DX", "Error while reading file." + exception.getMessage());
                        }
                    } else {
                        // A null array marks non-indexed geometry, which each drawing group
                        // handles below.
                        indices = null;
                    }

                    JsonValue drawingGroups = geom.get("drawingGroups");
                    geomToMesh.parts = new InnerArray<>(drawingGroups.size);
                    int partIndex = 0;

                    for(JsonValue drawingGroup = drawingGroups.child(); drawingGroup != null; drawingGroup = drawingGroup.next()) {
                        Mesh2.MeshPart2 part = new Mesh2.MeshPart2();

                        // Mode defaults to TRIANGLES, and any name other than LINES, POINTS or
                        // TRIANGLES is rejected.
                        switch(drawingGroup.getString("mode", "TRIANGLES")) {
                            case "LINES":
                                part.primitiveType = Mesh2.MeshPart2.PrimitiveType.LINE;
                                break;
                            case "POINTS":
                                part.primitiveType = Mesh2.MeshPart2.PrimitiveType.POINT;
                                break;
                            case "TRIANGLES":
                                part.primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
                                break;
                            default:
                                throw new ModelException("Model Parser 3DX", "Unknow primitive type \"" + drawingGroup.getString("mode") + "\"");
                        }

                        int start = drawingGroup.getInt("start");
                        int count = drawingGroup.getInt("count");
                        // Each part holds count indices: with an index buffer they are copied from
                        // start, so start 6 and count 3 take entries 6 to 8; without one, start is
                        // ignored and the part gets 0, 1, 2.
                        part.indices = new int[count];
                        if (indices != null) {
                            System.arraycopy(indices, start, part.indices, 0, count);
                        } else {
                            for(int i = 0; i < count; ++i) {
                                part.indices[i] = i;
                            }
                        }

                        // Once a drawing group supplies a material, nodeMaterial keeps it for the
                        // following groups and for the node's later geometries.
                        if (nodeMaterial == null) {
                            nodeMaterial = drawingGroup.get("material");
                        }

                        if (nodeMaterial != null) {
                            // The part id joins the material name and index, such as Steel-2, and
                            // falls back to material-2 when the material has no name.
                            part.id = data.get("materials").get(nodeMaterial.asInt()).getString("name", null);
                            if (part.id != null) {
                                part.id = part.id + "-" + nodeMaterial.asInt();
                            } else {
                                part.id = "material-" + nodeMaterial.asInt();
                            }
                        } else {
                            // Without any material, the id is the mesh id plus a 1-based position,
                            // such as mesh4/part1.
                            part.id = geomToMesh.id + "/part" + (partIndex + 1);
                        }

                        geomToMesh.parts.add(part);
                        ++partIndex;
                    }

                    // Each child of the chosen layout is a list of attribute entries, and their
                    // order sets the attribute order and so the float offsets computed next; empty
                    // lists add nothing.
                    for(JsonValue layouts = data.get("vertexLayouts").get(geom.getInt("vertexLayout")).child; layouts != null; layouts = layouts.next) {
                        if (layouts.size > 0) {
                            for(int layoutIndex = 0; layoutIndex < layouts.size; ++layoutIndex) {
                                switch(layouts.get(layoutIndex).getString("attribute")) {
                                    case "COLOR":
                                        attributes.add(VertexAttribute2.colorUnpacked());
                                        break;
                                    case "BINORMAL":
                                        attributes.add(VertexAttribute2.binormal());
                                        break;
                                    case "TANGENT":
                                        attributes.add(VertexAttribute2.tangent());
                                        break;
                                    case "TEX_COORD_0":
                                        attributes.add(VertexAttribute2.textureCoordinate(0));
                                        break;
                                    case "NORMAL":
                                        attributes.add(VertexAttribute2.normal());
                                        break;
                                    case "POSITION":
                                        attributes.add(VertexAttribute2.position());
                                        break;
                                    case "TEX_COORD_1":
                                        attributes.add(VertexAttribute2.textureCoordinate(1));
                                        break;
                                    default:
                                        throw new ModelException("Model Parser 3DX", "Unknow vertex attribute type \"" + layouts.get(layoutIndex).getString("attribute") + "\"");
                                }
                            }
                        }
                    }

                    geomToMesh.attributes = new VertexAttribute2[attributes.size];
                    attributes.copyRange(geomToMesh.attributes, 0, geomToMesh.attributes.length);
                    // Locate both texture coordinate sets and sum the vertex size for the buffer reader
                    int offsetWithoutTex0 = 0;
                    int offsetWithoutTex1 = 0;
                    int vertSize = 0;
                    int texIndex0 = -1;
                    int texIndex1 = -1;

                    // Usage 16 marks texture coordinates. Each tex index is the float offset of
                    // that UV set in the whole vertex, as readFloats counts it. For example, with
                    // POSITION(3), TEX_COORD_0(2), NORMAL(3) and TEX_COORD_1(2): texIndex0 = 3,
                    // texIndex1 = 8, vertSize = 10.
                    for(int attributeIndex = 0; attributeIndex < geomToMesh.attributes.length; ++attributeIndex) {
                        VertexAttribute2 attribute = geomToMesh.attributes[attributeIndex];
                        // Attributes other than texture coordinates count toward both offsets,
                        // while a UV set's own components count only toward the other set's
                        // offset; a set that is absent leaves its index at -1.
                        if (attribute.usage != 16) {
                            offsetWithoutTex0 += attribute.numComponents;
                            offsetWithoutTex1 += attribute.numComponents;
                        } else if (attribute.index == 0) {
                            offsetWithoutTex1 += attribute.numComponents;
                            texIndex0 = offsetWithoutTex0;
                        } else {
                            offsetWithoutTex0 += attribute.numComponents;
                            texIndex1 = offsetWithoutTex1;
                        }

                        vertSize += attribute.numComponents;
                    }

                    JsonValue buffer = geom.get("vertexBuffers");

                    // Every listed vertex buffer is read with the same layout and appended to the
                    // mesh in list order.
                    for(int bufferIndex = 0; bufferIndex < buffer.size; ++bufferIndex) {
                        int bufferRef = buffer.getInt(bufferIndex);
                        JsonValue allBuffers = data.get("buffers").get(bufferRef);
                        int binaryIndex = allBuffers.getInt("binary");
                        int byteOffset = allBuffers.getInt("byteOffset");
                        int byteLength = allBuffers.getInt("byteLength");
                        float[] vertices;

                        try {
                            // readFloats receives the buffer slice together with both UV offsets,
                            // the vertex size in floats and the length unit.
                            vertices = readFloats(new ByteArrayInputStream(source.getBinary(binaryIndex)), byteOffset, byteLength, texIndex0, texIndex1, vertSize, unit);
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            vertices = null;
                        }

                        appendFloats(vertices, geomToMesh);
                    }

                    // The mesh goes into the model and into this node's list, which buildNode
                    // later turns into node parts.
                    modelData.addMesh(geomToMesh);
                    meshList.add(geomToMesh);
                }

                this.meshesByNode.put(nodeIndex, meshList);
            }
            ++nodeIndex;
        }
        // The base material handling runs only after all meshes have been built.
        super.addMaterials(modelData);
    }

    @Override
    public void parseRootNode(ModelData modelData) {
        JsonValue nodes = data.get("nodes");
        // getInt has no default here, so a missing root throws; a root that is not Node3D adds no
        // node at all.
        int rootIndex = data.getInt("root");
        if (nodes != null) {
            JsonValue rootNode = nodes.get(rootIndex);
            if (rootNode.getString("type").equals("Node3D")) {
                Node2 rootNodeData = buildNode(rootNode, data, unit, this.meshesByNode);
                // Multiplies the root's own rotation by the Quaternion2.setFromVectors result from
                // the header up axis to Y, which turns the whole tree.
                rootNodeData.rotation.mul(new Quaternion2().setFromVectors(upVector, Vector32.Y));
                modelData.addNode(rootNodeData);
            }
        }
    }

    /**
     * Left empty because meshes are built in addMaterials and attached by buildNode.
     */
    @Override
    public void parseModelData(ModelData modelData, JsonValue value, Node2 node) {}

    /**
     * Adds one NodePart2 per mesh part and uses the part id as both mesh id and material id; the
     * add sits in the for header, so it runs after each body, and a mesh with no parts adds
     * nothing.
     */
    public final void addParts(Node2 node, Mesh2 mesh) {
        if (!mesh.parts.isEmpty()) {
            Node2.NodePart2 nodePart;
            for(InnerArray.InnerArrayIterator<Mesh2.MeshPart2> partItr = new InnerArray.InnerArrayIterator<>(mesh.parts); partItr.hasNext(); node.parts.add(nodePart)) {
                Mesh2.MeshPart2 meshPart = partItr.next();
                nodePart = new Node2.NodePart2();
                nodePart.meshId = nodePart.materialId = meshPart.id;
            }
        }
    }

    /**
     * With several meshes, each goes into its own child node with id <node id>/nodeMesh0; a single
     * mesh's parts go straight onto the given node.
     */
    public final void addMeshes(Node2 node, InnerArray<Mesh2> meshes) {
        if (meshes.size > 1) {
            for(InnerArray.InnerArrayIterator<Mesh2> meshItr = new InnerArray.InnerArrayIterator<>(meshes); meshItr.hasNext();) {
                Mesh2 mesh = meshItr.next();
                String childId = "nodeMesh0";
                childId = node.id + '/' + childId;
                Node2 child = new Node2();
                child.id = childId;
                this.addParts(child, mesh);
                node.children.add(child);
            }
        } else {
            this.addParts(node, meshes.get(0));
        }

    }

    /**
     * Builds a node and its subtree recursively, looking each child index up in the root's nodes
     * array.
     */
    public final Node2 buildNode(JsonValue nodeJson, JsonValue root, LengthUnit lengthUnit, Map<Integer, InnerArray<Mesh2>> meshes) {
        Node2 node = new Node2();
        node.id = nodeJson.getString("name", "NoName");
        super.applyTransform(node, nodeJson);
        // Converts translations to millimetres: METER multiplies by 1000, INCH by 25.4, and
        // MILIMETER leaves them unchanged, so 0.5 m becomes 500.
        switch(lengthUnit) {
            case METER:
                node.translation.scale(1000.0F);
                break;
            case INCH:
                node.translation.scale(25.4F);
        }

        JsonValue nodes = nodeJson.get("children");
        if (nodes != null) {
            // With more than one child, each mesh child is wrapped in its own node named
            // nodeMesh<index>; a lone mesh child attaches its meshes to this node directly.
            boolean multipleChildren = nodes.size > 1;

            for (JsonValue child = nodes.child; child != null; child = child.next) {
                JsonValue childJson = root.get("nodes").get(child.asInt());
                if (childJson.getString("type").equals("Node3D")) {
                    node.children.add(this.buildNode(childJson, root, lengthUnit, meshes));
                } else {
                    // Children that are not Node3D are treated as mesh nodes, and their meshes are
                    // fetched by the same array position that addMaterials used as key.
                    int meshNodeIndex = child.asInt();
                    InnerArray<Mesh2> nodeMeshes = meshes.get(meshNodeIndex);
                    if (multipleChildren) {
                        String meshNodeId = "nodeMesh" + meshNodeIndex;
                        Node2 meshNode = new Node2();
                        meshNode.id = meshNodeId;
                        this.addMeshes(meshNode, nodeMeshes);
                        node.children.add(meshNode);
                    } else {
                        this.addMeshes(node, nodeMeshes);
                    }
                }
            }
        }

        return node;
    }
}
