/*
 * Adds an ellipse outline to a libGDX model. The component is cast to Transform, an unnamed node
 * is opened, and a line-mode part "internal_ellipse" is created with position, unpacked-colour and
 * normal attributes and a diffuse colour taken from shape.matrix. The ellipse geometry is then
 * written into that part.
 */
package app.model.builder.shape;

import app.render.material.TaggedMaterial;
import scene.model.asset.ModelAssetManager.ModelPartBuilder;
import app.graphics.math.Color2;
import gfx.model.Component;
import gfx.model.Transform;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.EllipseShapeBuilder;

public final class EllipseBuilder implements ModelPartBuilder {

    @Override
    public void build(final Component component, final ModelBuilder modelBuilder) {
        final Transform shape = (Transform) component;

        // The node id is set explicitly to null, so this node has no name.
        modelBuilder.node().id = null;

        final Color2 color = shape.matrix;
        final MeshPartBuilder meshPartBuilder;
        meshPartBuilder = modelBuilder.part(
            "internal_ellipse",
            GL20.GL_LINES,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal,
            new TaggedMaterial(
                ColorAttribute.createDiffuse(color.red, color.green, color.blue, color.alpha)));

        // Arguments map in libGDX order: four sizes, then division count, translation as centre,
        // pivot as normal, and angleRange x and y as start and end angles.
        EllipseShapeBuilder.build(
            meshPartBuilder,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            shape.divisions,
            shape.translation.x,
            shape.translation.y,
            shape.translation.z,
            shape.pivot.x,
            shape.pivot.y,
            shape.pivot.z,
            shape.angleRange.x,
            shape.angleRange.y);
    }
}
