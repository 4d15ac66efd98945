/*
 * Creates a libGDX Mesh sized from MeshData's vertex and index counts and adds it as part "id" in
 * a new node. The material combines a diffuse colour from data.transform, source-alpha blending
 * and back-face culling. Vertex layout comes from bits in data.attributes. The index and vertex
 * arrays are freshly allocated and copied in untouched, so every entry is zero.
 */
package app.model.builder.shape;

import app.render.material.TaggedMaterial;
import scene.model.asset.ModelAssetManager.ModelPartBuilder;
import app.graphics.math.Color2;
import gfx.model.Component;
import gfx.model.Mesh2;
import gfx.model.MeshData;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public final class RawMeshBuilder implements ModelPartBuilder {

    @Override
    public void build(final Component component, final ModelBuilder modelBuilder) {
        final MeshData data = (MeshData) component;

        final Color2 color = data.transform;

        final TaggedMaterial material = new TaggedMaterial(
            ColorAttribute.createDiffuse(color.red, color.green, color.blue, color.alpha),
            new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
            IntAttribute.createCullFace(GL20.GL_BACK));

        // Each mask keeps only one component bit; a non-zero result turns on the matching libGDX
        // usage flag.
        final long positionBit = Mesh2.VertexAttribute2.COMPONENT_POSITION.value & data.attributes;
        final long normalBit = Mesh2.VertexAttribute2.COMPONENT_NORMAL.value & data.attributes;
        final long textureCoordBit = Mesh2.VertexAttribute2.COMPONENT_TEXTURECOORD.value & data.attributes;

        // For example, attributes with position and normal bits but no texture bit give Position |
        // Normal.
        final int flags = (positionBit == 0 ? 0 : Usage.Position) |
            (normalBit == 0 ? 0 : Usage.Normal) |
            (textureCoordBit == 0 ? 0 : Usage.TextureCoordinates);

        final VertexAttributes attrs = MeshBuilder.createAttributes(flags);
        // vertexSize is in bytes and each component is a four-byte float. Position (3), Normal (3)
        // and TextureCoordinates (2) give 32 bytes, so size is 8.
        final int size = attrs.vertexSize / 4;

        // Four vertices at 8 floats each give 32 floats.
        final int verticesSize = data.vertexCount * size;
        // Each counted index unit takes three shorts, matching GL_TRIANGLES; an indexCount of 2
        // gives 6.
        final int indicesSize = data.indexCount * 3;

        // The first argument marks the mesh as non-static.
        final Mesh mesh = new Mesh(false, verticesSize, indicesSize, attrs);

        final short[] indices = new short[indicesSize];
        final float[] vertices = new float[verticesSize];

        // The arrays still hold Java's default zeros, so the mesh receives all-zero indices and
        // vertices.
        mesh.setIndices(indices);
        mesh.setVertices(vertices);

        // A fresh node is opened so the part does not join the previous one.
        modelBuilder.node();

        modelBuilder.part("id", mesh, GL20.GL_TRIANGLES, material);
    }
}
