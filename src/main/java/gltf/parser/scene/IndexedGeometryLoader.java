/*
 * Builds meshes from a scene JSON in which nodes, geometries, vertex buffers and index buffers
 * refer to each other by integer position. parseModelData follows a node's geometry to its vertex
 * buffer and passes the buffer's format to the ModelParser helpers, which return the attribute
 * layout and apply the material flags. It then reads and appends the vertex floats and adds one
 * mesh part per listed index buffer, or one sequential part when the geometry lists none. Ids are
 * built from the numbers, such as mesh-3, material-1, meshpart-1 or meshpart-1-0, and parseNode
 * keeps the base node but replaces its id with the JSON name.
 */
package gltf.parser.scene;

import app.collections.InnerArray;
import model.binary.ModelBinaryData;
import model.data.Mesh2;
import model.data.ModelData;
import model.data.Node2;
import app.gltf.material.MaterialLoader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

public class IndexedGeometryLoader extends ModelParser {

    public IndexedGeometryLoader(MaterialLoader reader, ModelBinaryData source, JsonValue data) {
        super(reader, source, data);
    }

    @Override
    public void parseModelData(ModelData modelData, JsonValue value, Node2 node) {
        int geometryIndex = value.getInt("geometry");
        int materialIndex = value.getInt("material");
        JsonValue geometry = this.data.get("geometries").get(geometryIndex);
        Mesh2 mesh = new Mesh2();
        mesh.id = "mesh-" + geometryIndex;
        mesh.vertices = new float[0];
        int vertexBufferIndex = geometry.getInt("vertexBuffer");
        JsonValue vertexBuffer = this.data.get("vertexBuffers").get(vertexBufferIndex);
        int format = vertexBuffer.getInt("format");
        // The returned map supplies the uv0Index, uv1Index and numComponent values unboxed below;
        // the format integer goes in unchanged, with no bit remapping.
        HashMap<String, Integer> vertexAttributes = super.parseVertexAttributes(format, mesh);
        super.applyMaterialFlags("material-" + materialIndex, modelData, vertexAttributes);
        float[] vertices = this.readVertexFloats(vertexBuffer, vertexAttributes.get("uv0Index"), vertexAttributes.get("uv1Index"), vertexAttributes.get("numComponent"));
        super.appendFloats(vertices, mesh);
        JsonValue indexBuffers = geometry.get("indexBuffers");
        if (indexBuffers == null) {
            // With no index buffers, one part named meshpart-<material index> covers the geometry,
            // and numComponent is passed along with it.
            super.addSequentialPart(mesh, node, "material-" + materialIndex, "meshpart-" + materialIndex, modelData, vertexAttributes.get("numComponent"));
        } else {
            // Capacity equals the number of index buffers, since each entry yields one part.
            mesh.parts = new InnerArray<>(indexBuffers.size);

            for(int i = 0; i < indexBuffers.size; ++i) {
                int indexIndex = indexBuffers.getInt(i);
                JsonValue indexBuffer = this.data.get("indexBuffers").get(indexIndex);
                // Every index buffer of the geometry shares a single material and gets the id
                // "meshpart-<material index>-<part index>".
                super.addMeshPart(mesh, node, indexBuffer, "material-" + materialIndex, "meshpart-" + materialIndex + "-" + i, modelData);
            }
        }
        modelData.addMesh(mesh);

    }

    @Override
    public Node2 parseNode(JsonValue value, ModelData modelData) {
        Node2 parsedNode = super.parseNode(value, modelData);
        // A node without a name gets the id NoName, so several unnamed nodes end up sharing that
        // id.
        parsedNode.id = value.getString("name", "NoName");
        return parsedNode;
    }
}
