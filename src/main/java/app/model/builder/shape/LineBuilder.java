/*
 * Adds one line segment from primitive.min to primitive.max as a line-mode part, coloured from
 * primitive.transform, inside a new node named after the primitive.
 */
package app.model.builder.shape;

import app.render.material.TaggedMaterial;
import scene.model.asset.ModelAssetManager.ModelPartBuilder;
import app.graphics.math.Color2;
import gfx.model.Component;
import gfx.model.Primitive;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public final class LineBuilder implements ModelPartBuilder {

    @Override
    public void build(final Component component, final ModelBuilder modelBuilder) {
        final Primitive primitive = (Primitive) component;

        final Node node = modelBuilder.node();

        // The node takes the name as is, so it stays null when the primitive has none.
        node.id = primitive.name;

        // Only the part id falls back: a null name gives node id null and part id "internal_line",
        // while "axis" gives "axis" for both.
        final String id = primitive.name == null ? "internal_line" : primitive.name;

        final Color2 color = primitive.transform;
        final MeshPartBuilder meshPartBuilder;
        meshPartBuilder = modelBuilder.part(
            id,
            GL20.GL_LINES,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal,
            new TaggedMaterial(
                ColorAttribute.createDiffuse(color.red, color.green, color.blue, color.alpha)));

        // A single call emits both endpoints; there is no loop over further points.
        meshPartBuilder.line(
            primitive.min.x,
            primitive.min.y,
            primitive.min.z,
            primitive.max.x,
            primitive.max.y,
            primitive.max.z);
    }
}
