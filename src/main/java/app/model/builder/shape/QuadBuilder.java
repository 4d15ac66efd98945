/*
 * Adds one four-cornered quad built from Environment2. The material always blends by source alpha.
 * Depth testing uses LEQUAL when visible is true and GL_FALSE otherwise. With enabled true each
 * corner takes its own colour from matrices; with enabled false the whole quad takes one diffuse
 * colour from matrix. Positions come from vectors[0..3], and every corner shares the normal in
 * shape.vector.
 */
package app.model.builder.shape;

import app.render.material.TaggedMaterial;
import scene.model.asset.ModelAssetManager.ModelPartBuilder;
import app.graphics.math.Color2;
import gfx.model.Component;
import gfx.model.Environment2;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public final class QuadBuilder implements ModelPartBuilder {

    @Override
    public void build(final Component component, final ModelBuilder modelBuilder) {
        final Environment2 shape = (Environment2) component;

        final TaggedMaterial material = new TaggedMaterial(
            new BlendingAttribute(
                GL20.GL_SRC_ALPHA,
                GL20.GL_ONE_MINUS_SRC_ALPHA));

        if (shape.visible) {
            // Depth testing uses LEQUAL, so a quad drawn at the same depth as existing geometry
            // still passes.
            material.set(new DepthTestAttribute(GL20.GL_LEQUAL));
        } else {
            // GL_FALSE is zero, which libGDX's render context treats as depth test off, so the
            // quad draws regardless of depth.
            material.set(new DepthTestAttribute(GL20.GL_FALSE));
        }

        // Paint solid color

        if (!shape.enabled) {
            // This flat colour only applies when per-vertex colours are off; the two colour
            // sources never combine.
            final Color2 color = shape.matrix;
            material.set(ColorAttribute.createDiffuse(color.red, color.green, color.blue, color.alpha));
        }

        final MeshPartBuilder meshPartBuilder;
        // node() runs while the arguments are evaluated, before part(), so the part goes into the
        // new node; shape.id becomes both the node id and the part id.
        meshPartBuilder = modelBuilder.part(
            modelBuilder.node().id = shape.id,
            GL20.GL_TRIANGLES,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal,
            material);

        final MeshPartBuilder.VertexInfo[] vertices = new MeshPartBuilder.VertexInfo[4];

        // vectors and matrices must each hold at least four entries, or indexing fails with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) {
            vertices[i] = new MeshPartBuilder.VertexInfo();
            vertices[i].setPos(shape.vectors[i].x, shape.vectors[i].y, shape.vectors[i].z);
            vertices[i].setNor(shape.vector.x, shape.vector.y, shape.vector.z);

            // When enabled is false no colour is set on the vertex, leaving the diffuse material
            // colour in charge.
            if (shape.enabled) {
                vertices[i].setCol(shape.matrices[i].red, shape.matrices[i].green,
                    shape.matrices[i].blue, shape.matrices[i].alpha);
            }
        }

        // Corner order follows vectors[0] to vectors[3], so reordering that array changes which
        // way the quad faces.
        meshPartBuilder.rect(vertices[0], vertices[1], vertices[2], vertices[3]);
    }

}
