/*
 * Adds a sphere, or a section of one, to a libGDX model. The component is cast to SphereShape, an
 * unnamed node is opened, and a triangle part "internal_sphere" is created with position,
 * unpacked-colour and normal attributes and a diffuse colour from shape.matrix. The sphere
 * geometry is then written into that part.
 */
package app.model.builder.shape;

import app.render.material.TaggedMaterial;
import scene.model.asset.ModelAssetManager.ModelPartBuilder;
import app.graphics.math.Color2;
import gfx.model.Component;
import gfx.model.SphereShape;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.SphereShapeBuilder;

public final class SphereBuilder implements ModelPartBuilder {

    @Override
    public void build(final Component component, final ModelBuilder modelBuilder) {
        final SphereShape shape = (SphereShape) component;

        // The node id is set explicitly to null, so this node has no name.
        modelBuilder.node().id = null;

        final Color2 color = shape.matrix;
        final MeshPartBuilder meshPartBuilder;
        meshPartBuilder = modelBuilder.part(
            "internal_sphere",
            GL20.GL_TRIANGLES,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal,
            new TaggedMaterial(
                ColorAttribute.createDiffuse(color.red, color.green, color.blue, color.alpha)));

        // scale gives full width, height and depth, so (2,2,2) yields radius 1. slices and stacks
        // set the two division counts. azimuthRange and polarRange bound the angles swept in each
        // direction.
        SphereShapeBuilder.build(
            meshPartBuilder,
            shape.scale.x,
            shape.scale.y,
            shape.scale.z,
            shape.slices,
            shape.stacks,
            shape.azimuthRange.x,
            shape.azimuthRange.y,
            shape.polarRange.x,
            shape.polarRange.y);
    }

}
