/*
 * Adds an arrow to a libGDX model under construction. The component is cast to CylinderShape, a
 * node named after the shape is opened, and a triangle part is created with position,
 * unpacked-colour and normal attributes and a diffuse material coloured from the shape's
 * transform. The arrow geometry is then written into that part.
 */
package app.model.builder.shape;

import app.render.material.TaggedMaterial;
import scene.model.asset.ModelAssetManager.ModelPartBuilder;
import app.graphics.math.Color2;
import gfx.model.Component;
import gfx.model.CylinderShape;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.ArrowShapeBuilder;

public final class ArrowBuilder implements ModelPartBuilder {

    @Override
    public void build(final Component component, final ModelBuilder modelBuilder) {
        // Any component that is not a CylinderShape fails here with ClassCastException.
        final CylinderShape shape = (CylinderShape) component;

        // The part created below goes into this node, whose id is the shape's name; the same name
        // is reused as the part id.
        modelBuilder.node().id = shape.name;

        final Color2 color = shape.transform;
        final MeshPartBuilder meshPartBuilder;
        meshPartBuilder = modelBuilder.part(
            shape.name,
            GL20.GL_TRIANGLES,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal,
            new TaggedMaterial(
                ColorAttribute.createDiffuse(color.red, color.green, color.blue, color.alpha)));

        // The arrow runs from min to max; radius, height and divisions pass straight through to
        // libGDX.
        ArrowShapeBuilder.build(
            meshPartBuilder,
            shape.min.x,
            shape.min.y,
            shape.min.z,
            shape.max.x,
            shape.max.y,
            shape.max.z,
            shape.radius,
            shape.height,
            shape.divisions);
    }
}
