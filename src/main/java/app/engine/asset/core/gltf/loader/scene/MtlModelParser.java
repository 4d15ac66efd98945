/*
 * Parses OBJ text line by line into lists of positions, uvs and normals, plus triangle corner
 * lists per material. It then builds one interleaved vertex buffer shared by all parts, with one
 * index-only mesh part and one node part per material, in order of each material's first face.
 * Corners with the same position, uv and normal reuse one vertex across materials. An MTL library
 * is loaded as soon as its line is read. Keywords other than v, vt, vn, f, usemtl and mtllib, such
 * as o, g or s, are ignored.
 */
package app.engine.asset.core.gltf.loader.scene;

import com.badlogic.gdx.Gdx;

import app.collections.InnerArray;
import app.gltf.material.MtlMaterialParser;
import gltf.parser.scene.LoaderContext;
import model.context.MtlContext;
import model.data.Mesh2;
import model.data.ModelData;
import model.data.Node2;
import model.data.VertexAttribute2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a Wavefront OBJ text (v, vt, vn, f, usemtl, mtllib) into one mesh with a part per material
 * and one node drawing those parts. Faces are split into triangle fans; the MTL libraries it names
 * are read from the source folder with the material parser.
 */
public class MtlModelParser extends LoaderContext<MtlContext, String> {

    public MtlModelParser(final MtlMaterialParser reader, final MtlContext source, final String data) {
        super(reader, source, data);
    }

    public void parse(final ModelData model) {
        final ArrayList<float[]> positions = new ArrayList<>();
        final ArrayList<float[]> uvs = new ArrayList<>();
        final ArrayList<float[]> normals = new ArrayList<>();
        // face corners ({position, uv, normal} indices, -1 when absent) per material id, in order
        final Map<String, ArrayList<int[]>> cornersByMaterial = new LinkedHashMap<>();
        // Faces before any usemtl line go under this id, which is not passed through materialId.
        String material = "default";

        // On CRLF text each line keeps a trailing carriage return after the split; the trim below
        // removes it.
        for (String line : data.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.charAt(0) == '#') continue;
            final String[] tokens = line.split("\\s+");
            switch (tokens[0]) {
                case "v":
                    // Only x, y and z are read and an optional w is ignored; a line with fewer
                    // than three numbers throws ArrayIndexOutOfBoundsException.
                    positions.add(new float[]{Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3])});
                    break;
                case "vt":
                    // The second coordinate defaults to 0 when absent, and a third one is ignored.
                    uvs.add(new float[]{Float.parseFloat(tokens[1]), tokens.length > 2 ? Float.parseFloat(tokens[2]) : 0f});
                    break;
                case "vn":
                    normals.add(new float[]{Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3])});
                    break;
                case "f": {
                    // A material's list is created on its first face, so a usemtl with no faces
                    // after it gives no part, and part order follows first use.
                    ArrayList<int[]> corners = cornersByMaterial.get(material);
                    if (corners == null) cornersByMaterial.put(material, corners = new ArrayList<>());
                    final int[][] face = new int[tokens.length - 1][];
                    for (int i = 1; i < tokens.length; i++) {
                        // Each corner reference is position/uv/normal: the forms 7, 7/2 and 7//3
                        // are all accepted, and a missing uv or normal becomes -1.
                        final String[] refs = tokens[i].split("/");
                        // Indices resolve against the counts read so far, so a relative reference
                        // depends on where the face line sits in the text.
                        face[i - 1] = new int[]{
                                toIndex(refs[0], positions.size()),
                                refs.length > 1 && !refs[1].isEmpty() ? toIndex(refs[1], uvs.size()) : -1,
                                refs.length > 2 && !refs[2].isEmpty() ? toIndex(refs[2], normals.size()) : -1};
                    }
                    // Fan triangulation from the first corner: a quad 1 2 3 4 becomes triangles 1
                    // 2 3 and 1 3 4, a triangle stays one, and a face with fewer than three
                    // corners adds nothing.
                    for (int i = 1; i + 1 < face.length; i++) {
                        corners.add(face[0]);
                        corners.add(face[i]);
                        corners.add(face[i + 1]);
                    }
                    break;
                }
                case "usemtl":
                    // The name goes through materialId so that node parts match the ids the
                    // material parser gives; a bare usemtl returns to the default id.
                    material = tokens.length > 1 ? materialId(tokens[1]) : "default";
                    break;
                case "mtllib":
                    for (int i = 1; i < tokens.length; i++) {
                        // A library path is relative to the source folder, joined with exactly one
                        // slash; with no folder the name is used as written.
                        final String path = source.sourceFolder == null || source.sourceFolder.isEmpty()
                                ? tokens[i] : source.sourceFolder + (source.sourceFolder.endsWith("/") ? "" : "/") + tokens[i];
                        // The library is read synchronously from internal files, and its materials
                        // are added to the model straight away. A missing file throws and ends the
                        // parse.
                        model.materials.addAll(reader.load(Gdx.files.internal(path).readString(), source, 0));
                    }
                    break;
            }
        }
        // With no faces, no mesh or node is added, but materials loaded from mtllib stay in the
        // model.
        if (cornersByMaterial.isEmpty()) return;

        // The attribute set depends on whether any uv or normal was read at all, not on each face;
        // a corner without one gets zeros.
        final boolean hasUv = !uvs.isEmpty();
        final boolean hasNormal = !normals.isEmpty();
        final InnerArray<VertexAttribute2> attributes = new InnerArray<>(3);
        attributes.add(VertexAttribute2.position());
        if (hasNormal) attributes.add(VertexAttribute2.normal());
        if (hasUv) attributes.add(VertexAttribute2.textureCoordinate(0));
        // Floats per vertex, in attribute order: 3 for position, plus 3 for normal, plus 2 for uv.
        // That gives 8 with both, 6 with normals only and 3 with neither.
        final int stride = 3 + (hasNormal ? 3 : 0) + (hasUv ? 2 : 0);

        // a corner used again (same position, uv and normal) reuses its vertex
        final HashMap<String, Integer> vertexByCorner = new HashMap<>();
        final ArrayList<Float> vertices = new ArrayList<>();
        final Mesh2 mesh = new Mesh2();
        mesh.id = "mesh";
        mesh.parts = new InnerArray<>(16);
        final Node2 node = new Node2();
        node.id = "node";
        int partIndex = 0;
        for (Map.Entry<String, ArrayList<int[]>> entry : cornersByMaterial.entrySet()) {
            final ArrayList<int[]> corners = entry.getValue();
            final int[] indices = new int[corners.size()];
            for (int i = 0; i < indices.length; i++) {
                final int[] corner = corners.get(i);
                // The key joins the three indices; a corner with position 4, no uv and normal 2
                // gives 4/-1/2.
                final String key = corner[0] + "/" + corner[1] + "/" + corner[2];
                Integer index = vertexByCorner.get(key);
                if (index == null) {
                    // The new vertex's index is the float count so far divided by the stride: with
                    // stride 8 and 24 floats written, it is 3.
                    index = vertices.size() / stride;
                    vertexByCorner.put(key, index);
                    // Floats are appended as position, then normal, then uv, matching the
                    // attribute order above; a position index out of range throws here.
                    for (float value : positions.get(corner[0])) vertices.add(value);
                    if (hasNormal) for (float value : corner[2] < 0 ? new float[3] : normals.get(corner[2])) vertices.add(value);
                    if (hasUv) for (float value : corner[1] < 0 ? new float[2] : uvs.get(corner[1])) vertices.add(value);
                }
                indices[i] = index;
            }
            final Mesh2.MeshPart2 part = new Mesh2.MeshPart2();
            // Parts are named part0, part1 and so on in material order, and the node part refers
            // to each one by that id.
            part.id = "part" + partIndex++;
            part.primitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
            part.indices = indices;
            mesh.parts.add(part);
            final Node2.NodePart2 nodePart = new Node2.NodePart2();
            nodePart.meshId = part.id;
            nodePart.materialId = entry.getKey();
            node.parts.add(nodePart);
        }
        // The arrays are filled only after every part is built, because the shared vertex list
        // grows across all materials.
        mesh.attributes = new VertexAttribute2[attributes.size()];
        for (int i = 0; i < mesh.attributes.length; i++) mesh.attributes[i] = attributes.get(i);
        mesh.vertices = new float[vertices.size()];
        for (int i = 0; i < mesh.vertices.length; i++) mesh.vertices[i] = vertices.get(i);
        model.addMesh(mesh);
        model.addNode(node);
    }

    /**
     * OBJ indices start at 1; a negative one counts back from the last element read so far.
     */
    public static int toIndex(final String ref, final int count) {
        // A reference that is not a number throws NumberFormatException.
        final int index = Integer.parseInt(ref);
        // Reference 1 gives 0, and reference -1 with 10 elements read gives 9, the last one.
        return index < 0 ? count + index : index - 1;
    }

    /**
     * The id MtlMaterialParser gives the material of that name.
     */
    public static String materialId(final String name) {
        // For example, wood.jpg becomes Material__wood_jpg.
        String id = name.replace('.', '_');
        if (!id.contains("Material__")) id = "Material__" + id;
        // Any name that contains shadow in any letter case maps to the one id Material__Shadow, so
        // such materials share a single id.
        if (id.toLowerCase().contains("shadow")) id = "Material__Shadow";
        return id;
    }
}
