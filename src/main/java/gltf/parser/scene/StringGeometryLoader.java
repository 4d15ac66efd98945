/*
 * Builds meshes the same way as the integer-indexed loader, but for scene JSON where geometries,
 * vertex buffers, index buffers and materials are looked up by string key. Those keys become the
 * mesh, material and part ids directly. The vertex buffer's format bits are first remapped into a
 * new flag value, and that value feeds both the ModelParser attribute parsing and
 * ShaderUtils.createAttributes. Nodes take their id from the uuid field.
 */
package gltf.parser.scene;

import app.collections.InnerArray;
import model.binary.ModelBinaryData;
import model.data.Mesh2;
import model.data.ModelData;
import model.data.Node2;
import app.gltf.material.MaterialLoader;
import shader.defaults.ShaderUtils;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

public class StringGeometryLoader extends ModelParser {

    public StringGeometryLoader(MaterialLoader reader, ModelBinaryData source, JsonValue data) {
        super(reader, source, data);
    }

    @Override
    public void parseModelData(ModelData modelData, JsonValue value, Node2 node) {
        String geometryIndex = value.getString("geometry");
        JsonValue geometry = this.data.get("geometries").get(geometryIndex);
        Mesh2 mesh = new Mesh2();
        mesh.id = geometryIndex;
        mesh.vertices = new float[0];
        String materialIndex = value.getString("material");
        String vertexBufferIndex = geometry.getString("vertexBuffer");
        JsonValue vertexBuffer = this.data.get("vertexBuffers").get(vertexBufferIndex);
        int format = vertexBuffer.getInt("format");
        // Bits are moved one by one: 16 to 1, 4 to 2, 2 to 4 and 1 to 8, and any other format bits
        // are dropped; for example format 18 (16 and 2) gives applyFlag 5.
        int applyFlag = 0;
        if ((format & 16) == 16) {
            applyFlag = 1;
        }
        if ((format & 4) == 4) {
            applyFlag |= 2;
        }
        if ((format & 2) == 2) {
            applyFlag |= 4;
        }
        if ((format & 1) == 1) {
            applyFlag |= 8;
        }

        HashMap<String, Integer> vertexAttributes = super.parseVertexAttributes(applyFlag, mesh);
        // Runs after parseVertexAttributes, so the mesh ends up with the attributes built from
        // applyFlag.
        mesh.attributes = ShaderUtils.createAttributes(applyFlag);
        super.applyMaterialFlags(materialIndex, modelData, vertexAttributes);
        float[] vertices = this.readVertexFloats(vertexBuffer, vertexAttributes.get("uv0Index"), vertexAttributes.get("uv1Index"), vertexAttributes.get("numComponent"));
        super.appendFloats(vertices, mesh);
        JsonValue indexBuffers = geometry.get("indexBuffers");
        if (indexBuffers == null) {
            // With no index buffers, the material key serves both as the material id and as the
            // part id.
            super.addSequentialPart(mesh, node, materialIndex, materialIndex, modelData, vertexAttributes.get("numComponent"));
        } else {
            mesh.parts = new InnerArray<>(indexBuffers.size);

            for(int i = 0; i < indexBuffers.size; ++i) {
                String indexIndex = indexBuffers.getString(i);
                JsonValue indexBuffer = this.data.get("indexBuffers").get(indexIndex);
                // Part ids are the material key plus the part position, so key mat gives mat-0,
                // mat-1 and so on.
                super.addMeshPart(mesh, node, indexBuffer, materialIndex, materialIndex + "-" + i, modelData);
            }
        }
        modelData.addMesh(mesh);
    }

    @Override
    public Node2 parseNode(JsonValue value, ModelData modelData) {
        Node2 node = super.parseNode(value, modelData);
        // No default is given, so a node without uuid makes JsonValue.getString throw.
        node.id = value.getString("uuid");
        return node;
    }
}
