/*
 * Base class for parsers that build a ModelData from a JSON scene description together with binary
 * data held in source.streams[0]. addMaterials is the entry point: it loads materials, then walks
 * the "root" JSON node through parseNode, which decomposes each node's matrix and hands "Model3D"
 * nodes to the subclass's parseModelData. Subclasses use the helpers to read little-endian index
 * and float ranges at JSON-given byte offsets, to append vertex data, to create mesh parts linked
 * to node parts through unique ids, and to work out UV offsets within a vertex. Each binary read
 * resets the shared stream before skipping, so offsets count from the stream's mark.
 */
package gltf.parser.scene;

import app.collections.InnerArray;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import model.data.Mesh2;
import model.data.ModelData;
import model.data.Node2;
import model.data.VertexAttribute2;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.data.texture.EmbeddedTextureInfo;
import app.gltf.material.MaterialLoader;
import model.binary.ModelBinaryData;
import shader.defaults.ShaderUtils;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Base ModelParser
 *
 */
public abstract class ModelParser extends LoaderContext<ModelBinaryData, JsonValue> {

    public ModelParser(MaterialLoader<ModelBinaryData, JsonValue> reader, ModelBinaryData source, JsonValue data) {
        super(reader, source, data);
    }

    /**
     * parseNode calls this for "Model3D" nodes after the node's transform is already set.
     */
    public abstract void parseModelData(ModelData modelData, JsonValue data, Node2 node);

    /**
     * The 16 JSON values are copied in the order given; a null transform leaves a
     * default-constructed Matrix42.
     */
    public static Matrix42 createMatrix(JsonValue transform) {
        Matrix42 result = new Matrix42();
        if (transform != null) {
            float[] values =
                    {
                            transform.getFloat(0), transform.getFloat(1), transform.getFloat(2), transform.getFloat(3),
                            transform.getFloat(4), transform.getFloat(5), transform.getFloat(6), transform.getFloat(7),
                            transform.getFloat(8), transform.getFloat(9), transform.getFloat(10), transform.getFloat(11),
                            transform.getFloat(12), transform.getFloat(13), transform.getFloat(14), transform.getFloat(15)
                    };
            System.arraycopy(values, 0, result.values, 0, result.values.length);
        }
        return result;
    }

    /**
     * Takes the first material whose first id equals materialId; if none matches, material stays
     * null and the put below throws NullPointerException. uvIndices must map "uv1Index" to an
     * Integer, as parseVertexAttributes returns.
     */
    public void applyMaterialFlags(String materialId, ModelData model, HashMap uvIndices) {
        Material2 material = null;
        for (Material2 currentMaterial : model.materials) {
            if (currentMaterial.ids.get(0).equals(materialId)) {
                material = currentMaterial;
                break;
            }
        }

        material.attributes.put(AttributeType.DOUBLE_SIDED_USAGE,
                new Material2.BooleanAttribute(Boolean.FALSE));

        // A negative uv1Index means no second UV set was found, and then the ambient texture's
        // alias is set to 0.
        if (((Integer) uvIndices.get("uv1Index")) < 0) {
            Material2.TextureAttribute2 diffuseAttribute = (Material2.TextureAttribute2) material.attributes.get(AttributeType.AMBIENT_TEXTURE_USAGE);
            EmbeddedTextureInfo texture = null;
            if (diffuseAttribute != null) {
                texture = (EmbeddedTextureInfo) diffuseAttribute.value;
            }
            if (texture != null) {
                texture.alias = 0;
            }
        }
    }

    /**
     * Grows the array and puts the new floats at the end: 6 existing plus 3 new gives 9, with the
     * new values at positions 6 to 8.
     */
    public void appendFloats(float[] floats, Mesh2 mesh) {
        float[] newArray = new float[mesh.vertices.length + floats.length];
        System.arraycopy(mesh.vertices, 0, newArray, 0, Math.min(mesh.vertices.length, newArray.length));
        mesh.vertices = newArray;
        System.arraycopy(floats, 0, mesh.vertices, mesh.vertices.length - floats.length, floats.length);
    }

    public void addMeshPart(Mesh2 mesh, Node2 node, JsonValue primitive, String materialId, String id, ModelData modelData) {

        Mesh2.MeshPart2 part = new Mesh2.MeshPart2();
        part.id = makeUniqueId(id, modelData);
        // "triangleList", any unknown type and a missing-type default all give TRIANGLE.
        switch (primitive.getString("type")) {

            case "triangleStrip":
                part.primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE_STRIP;
                break;
            case "triangleFan":
                part.primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE_FAN;
                break;
            case "triangleList":
            default:
                part.primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
        }

        int offset = primitive.getInt("offset");
        int dataSize = primitive.getInt("size");
        try {
            // The primitive JSON is passed as rootJson, so its "format" decides the index width;
            // on IOException the error is only printed, part.indices stays unset and the part is
            // still added.
            part.indices = readIndices(source.streams[0], offset, dataSize, primitive);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mesh.parts.add(part);

        // The node part links the material to the mesh part through the part's unique id.
        Node2.NodePart2 meshPartMaterial = new Node2.NodePart2();
        meshPartMaterial.materialId = materialId;
        meshPartMaterial.meshId = part.id;
        node.parts.add(meshPartMaterial);
    }

    public void addSequentialPart(Mesh2 mesh, Node2 node, String materialId, String id, ModelData modelData, int positionCount) {
        // This replaces mesh.parts, dropping any parts added before.
        mesh.parts = new InnerArray<>(16);

        Mesh2.MeshPart2 part = new Mesh2.MeshPart2();
        part.id = makeUniqueId(id, modelData);
        part.primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
        // positionCount is taken as floats per vertex, so the indices run 0 to n-1: 24 floats at 8
        // per vertex gives indices 0, 1, 2.
        part.indices = new int[mesh.vertices.length / positionCount];
        for (int i = 0; i < mesh.vertices.length / positionCount; i++)
            part.indices[i] = i;

        mesh.parts.add(part);

        Node2.NodePart2 meshPartMaterial = new Node2.NodePart2();
        meshPartMaterial.materialId = materialId;
        meshPartMaterial.meshId = part.id;
        node.parts.add(meshPartMaterial);
    }

    public void applyTransform(Node2 node, JsonValue jsonNode) {
        Matrix42 resultTransform = createMatrix(jsonNode.get("matrix"));

        node.scale.setValues(resultTransform.getScaleX(), resultTransform.getScaleY(), resultTransform.getScaleZ());
        resultTransform.getTranslation(node.translation);
        final float det = resultTransform.det();
        // A determinant at or below 0.999 marks a possible mirror. Each axis whose own component
        // is within 0.001 of its negated unit value has its scale sign and diagonal entry negated,
        // so that getRotation reads an unmirrored matrix.
        if (0.999f >= det) {
            // an axis pointing opposite to its unit axis marks a mirrored scale on that axis
            Vector32 xAxis = new Vector32(0.0f);
            resultTransform.getAxis(0, xAxis);
            float flippedX = -Vector32.X.x;
            if (xAxis.x > flippedX - 0.001f && xAxis.x < flippedX + 0.001f) {
                node.scale.x = -node.scale.x;
                resultTransform.values[0] = -resultTransform.values[0];
            }
            Vector32 yAxis = new Vector32(0.0f);
            resultTransform.getAxis(1, yAxis);
            float flippedY = -Vector32.Y.y;
            if (yAxis.y > flippedY - 0.001f && yAxis.y < flippedY + 0.001f) {
                node.scale.y = -node.scale.y;
                resultTransform.values[5] = -resultTransform.values[5];
            }
            Vector32 zAxis = new Vector32(0.0f);
            resultTransform.getAxis(2, zAxis);
            float flippedZ = -Vector32.Z.z;
            if (zAxis.z > flippedZ - 0.001f && zAxis.z < flippedZ + 0.001f) {
                node.scale.z = -node.scale.z;
                resultTransform.values[10] = -resultTransform.values[10];
            }
        }

        resultTransform.getRotation(node.rotation, true);
    }

    /**
     * Counts existing parts whose id contains id as a substring, so with "body" and "body-1"
     * present, "body" becomes "body-2"; "bodyguard" would count as well. Only parts of meshes
     * already in modelData are counted.
     */
    public final String makeUniqueId(String id, ModelData modelData) {
        int countSameIds = 0;
        for (Mesh2 mesh : modelData.meshes) {
            for (Mesh2.MeshPart2 meshPart : mesh.parts)
                if (meshPart.id.contains(id))
                    countSameIds++;
        }
        if (countSameIds > 0)
            id += "-" + countSameIds;

        return id;
    }

    public void addMaterials(ModelData model) {
        // Materials load with the current majorVersion, and the nodes, which may refer to them,
        // are parsed before majorVersion is overwritten with 0xff.
        InnerArray<Material2> materials = reader.load(data, source, model.majorVersion);
        model.materials.addAll(materials);
        parseRootNode(model);
        model.majorVersion = 0xff;

    }

    /**
     * The transform is applied first; only "Node3D" nodes recurse into "children", and any other
     * type yields a node with just its transform.
     */
    public Node2 parseNode(JsonValue jsonNode, ModelData model) {
        Node2 node = new Node2();
        applyTransform(node, jsonNode);

        switch (jsonNode.getString("type")) {
            case "Model3D": {
                parseModelData(model, jsonNode, node);
                break;
            }
            case "Node3D": {
                JsonValue children = jsonNode.get("children");
                if (children != null) {
                    for (int i = 0; i < children.size; i++)
                        node.children.add(parseNode(children.get(i), model));
                }

                break;
            }
        }

        return node;
    }

    public void parseRootNode(ModelData model) {
        JsonValue scene = data.get("root");

        // Without a "root" entry no node is added; otherwise the root's rotation is multiplied by
        // a -90 rotation about X.
        if (scene != null) {
            Node2 rootNode = parseNode(scene, model);
            rootNode.rotation.mul(new Quaternion2(Vector32.X, -90));
            model.addNode(rootNode);
        }
    }

    /**
     * uv0Index skips the second UV set's components and uv1Index skips the first's, as if each UV
     * set were alone. With a 3-component first attribute, then UV sets 0 and 1 of 2 components
     * each: uv0Index is 3, uv1Index is 3, and numComponent is 7.
     */
    public HashMap<String, Integer> parseVertexAttributes(int vertexAttributes, Mesh2 mesh) {
        VertexAttribute2[] attributes = ShaderUtils.createAttributes(vertexAttributes);
        mesh.attributes = attributes;
        int uv0Index = -1;
        int uv1Index = -1;
        int subelementsElementsPerVertex = 0;
        int currentVertexIndex = 0;
        int tempIndex = 0;
        for (VertexAttribute2 attribute : attributes) {
            // 16 is the texture coordinate usage
            if (attribute.usage == 16) {
                if (attribute.index == 0) {
                    uv0Index = currentVertexIndex;
                    tempIndex += attribute.numComponents;
                } else {
                    uv1Index = tempIndex;
                    currentVertexIndex += attribute.numComponents;
                }
            } else {
                currentVertexIndex += attribute.numComponents;
                tempIndex += attribute.numComponents;
            }

            subelementsElementsPerVertex += attribute.numComponents;
        }
        HashMap<String, Integer> params = new HashMap<>();
        params.put("uv0Index", uv0Index);
        params.put("uv1Index", uv1Index);
        params.put("numComponent", subelementsElementsPerVertex);
        return params;
    }

    /**
     * In readFloats METER multiplies by 1000, INCH by 25.4, and MILIMETER leaves values as they
     * are.
     */
    public enum LengthUnit {
        MILIMETER,
        METER,
        INCH
    }

    public int[] readIndices(ByteArrayInputStream array, int offset, int count, JsonValue rootJson) throws IOException {
        // count is a byte count; reset returns to the stream's mark before skipping, so the offset
        // is absolute, and closing a ByteArrayInputStream has no effect, so the stream can be read
        // again.
        array.reset();
        array.skip(offset);
        if (count < 0 || count > array.available()) {
            throw new IOException("file is too short");
        }
        byte[] bytesBuffer = new byte[count];
        if (array.read(bytesBuffer, 0, count) == -1) {
            throw new IOException("file is too short");
        }

        array.close();
        int[] indices;

        // A "format" of "UNSIGNED_SHORT" or 16 pairs the bytes little-endian, so 0x34, 0x12 gives
        // 0x1234 (4660) and an odd final byte is ignored. Any other format gives one index per
        // byte.
        if (("UNSIGNED_SHORT".equals(rootJson.getString("format"))) || (rootJson.getInt("format", -1) == 16)) {
            int shortCount = count / 2;
            indices = new int[shortCount];
            for (int i = 0; i < shortCount; i++) {
                // little-endian 16-bit value
                indices[i] = (bytesBuffer[i * 2 + 1] & 0xff) << 8 | (bytesBuffer[i * 2] & 0xff);
            }
        } else {
            indices = new int[count];
            for (int i = 0; i < count; i++) {
                indices[i] = bytesBuffer[i] & 0xff;
            }
        }
        return indices;
    }

    /**
     * Reads count/4 little-endian floats. currentVertex makes currentIndex the float's position
     * inside its vertex, so subelementsElementsPerVertex must be positive. A negative flip index
     * turns that flip off.
     */
    public float[] readFloats(ByteArrayInputStream array, int offset, int count, int yFlipIndex, int xFlipIndex, int subelementsElementsPerVertex, LengthUnit lengthUnit) throws IOException {

        array.reset();
        array.skip(offset);
        if (count < 0 || count > array.available()) {
            throw new IOException("file is too short");
        }
        byte[] bytesBuffer = new byte[count];
        if (array.read(bytesBuffer, 0, count) == -1) {
            throw new IOException("file is too short");
        }

        array.close();
        float[] dBuffer;

        int currentVertex = 0;

        dBuffer = new float[count / 4];
        for (int i = 0; i < dBuffer.length; i++) {
            dBuffer[i] = Float.intBitsToFloat((0xff & bytesBuffer[i * 4]) | (0xff & bytesBuffer[i * 4 + 1]) << 8 | (0xff & bytesBuffer[i * 4 + 2]) << 16 | (0xff & bytesBuffer[i * 4 + 3]) << 24);
            // The float one place after yFlipIndex is negated: with 7 floats per vertex and
            // yFlipIndex 3, floats 4, 11, 18 and so on change sign.
            if (yFlipIndex >= 0) {
                int currentIndex = i - (currentVertex * subelementsElementsPerVertex);
                if (currentIndex == yFlipIndex + 1) {
                    dBuffer[i] *= -1f;
                }
            }
            if (xFlipIndex >= 0) {
                int currentIndex = i - (currentVertex * subelementsElementsPerVertex);
                // The float one place after xFlipIndex is replaced by 1 minus its value, so 0.25
                // becomes 0.75.
                if (currentIndex == xFlipIndex + 1) {
                    dBuffer[i] = 1f - dBuffer[i];
                }
            }
            if (lengthUnit != null) {
                switch (lengthUnit) {
                    case METER:
                        dBuffer[i] *= 1000f;
                        break;
                    case INCH:
                        dBuffer[i] *= 25.4f;
                        break;
                    default:
                        break;
                }
            }

            if ((i + 1) % subelementsElementsPerVertex == 0) {
                currentVertex++;
            }
        }
        return dBuffer;

    }

    /**
     * "size" is a byte count. The Integer arguments are unboxed, so null values throw; on
     * IOException the error is printed and null is returned, and no unit scaling is applied.
     */
    public float[] readVertexFloats(JsonValue rootJson, Integer yFlipAttribute, Integer xFlipAttribute, Integer subelementsElementsPerVertex) {
        int count = rootJson.getInt("size");
        int offset = rootJson.getInt("offset");
        try {
            return readFloats(source.streams[0], offset, count, yFlipAttribute, xFlipAttribute, subelementsElementsPerVertex, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
