/*
 * Wraps Mesh2's own vertex and index arrays in a static libGDX Mesh and adds it as part "id". The
 * material uses a diffuse colour from mesh2.transform. The vertex layout comes from bits in
 * mesh2.attributes, as in RawMeshBuilder. No new node is opened, so the part joins whichever node
 * the builder currently has.
 */
package app.model.builder.shape;

import app.render.material.TaggedMaterial;
import scene.model.asset.ModelAssetManager.ModelPartBuilder;
import app.graphics.math.Color2;
import gfx.model.Component;
import gfx.model.Mesh2;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public final class RectMeshBuilder implements ModelPartBuilder {

    @Override
    public void build(final Component component, final ModelBuilder modelBuilder) {
        final Mesh2 mesh2 = (Mesh2) component;

        final Color2 color = mesh2.transform;

        // The material uses alpha blending and culls back faces only.
        final TaggedMaterial material = new TaggedMaterial(
            ColorAttribute.createDiffuse(color.red, color.green, color.blue, color.alpha),
            new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
            IntAttribute.createCullFace(GL20.GL_BACK));

        // A non-zero masked value turns on the matching usage flag; position and normal only give
        // Position | Normal.
        final long positionBit = Mesh2.VertexAttribute2.COMPONENT_POSITION.value & mesh2.attributes;
        final long normalBit = Mesh2.VertexAttribute2.COMPONENT_NORMAL.value & mesh2.attributes;
        final long textureCoordBit = Mesh2.VertexAttribute2.COMPONENT_TEXTURECOORD.value & mesh2.attributes;

        final int flags = (positionBit == 0 ? 0 : Usage.Position)
            | (normalBit == 0 ? 0 : Usage.Normal)
            | (textureCoordBit == 0 ? 0 : Usage.TextureCoordinates);

        // The float array must be laid out to match these flags: with Position | Normal each
        // vertex takes 6 floats, so four vertices need 24.
        final VertexAttributes attributes = MeshBuilder.createAttributes(flags);

        // The first argument marks the mesh as static, and the sizes come straight from the array
        // lengths.
        final Mesh mesh = new Mesh(true, mesh2.vertices.length, mesh2.indices.length, attributes);

        // Indices are set before vertices; both come straight from the Mesh2 arrays.
        mesh.setIndices(mesh2.indices);
        mesh.setVertices(mesh2.vertices);

        // Unlike the other builders, this one does not call node() first.
        modelBuilder.part("id", mesh, GL20.GL_TRIANGLES, material);
    }
}
