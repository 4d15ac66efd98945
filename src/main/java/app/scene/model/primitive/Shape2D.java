/*
 * Builds flat, axis-aligned colored rectangles and renders them together as one model. Shape2DData
 * collects quads through addQuad, and Shape2DFactory hands the whole collection to a uniquely
 * named multi-part descriptor from which the Shape2D is built.
 */
package app.scene.model.primitive;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.MultiDescriptor;
import app.collections.InnerArray;
import app.ecs.Entity;
import app.graphics.math.Color2;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;
import app.util.ResourceHelper;
import gfx.math.vector3.Vector32;
import gfx.model.Component;
import gfx.model.Environment2;

public final class Shape2D extends Representation3D {

    public static class Shape2DData extends StencilKey {

        public final InnerArray<Component> quads = new InnerArray<>(16);

        public Shape2DData() {super(typeId);}

        /**
         * Treats p1 and p2 as opposite corners and ignores their z values, placing all four
         * corners at z = 0 in the order p1, (p2.x, p1.y), p2, (p1.x, p2.y). For p1 = (0, 0) and p2
         * = (2, 1) that gives (0,0), (2,0), (2,1), (0,1). The id uses the current count, so the
         * first quad is quad_0 and the next quad_1.
         */
        public void addQuad(Vector32 p1, Vector32 p2, Color2 color) {
            Environment2 quad  = new Environment2();
            quad.id = ResourceHelper.prefixedBuilder("quad_").append(this.quads.size).toString();
            quad.matrix.setFrom(color);
            quad.vectors[0] = new Vector32(p1.x, p1.y, 0f);
            quad.vectors[1] = new Vector32(p2.x, p1.y, 0f);
            quad.vectors[2] = new Vector32(p2.x, p2.y, 0f);
            quad.vectors[3] = new Vector32(p1.x, p2.y, 0f);
            // The quad's vector is set to the Z-axis constant, matching the z = 0 plane its
            // corners lie in.
            quad.vector.setVector(Vector32.Z);
            // Each quad is created with visible set to true.
            quad.visible = true;
            quads.add(quad);
        }

    }

    public static class Shape2DFactory implements StencilFactory {
        @Override
        public Representation3D create(Entity entity, StencilKey data) {
            Shape2DData shapeData = (Shape2DData) data;
            AssetDescriptor2 descriptor = new MultiDescriptor(
                    ResourceHelper.uniqueName(ResourceHelper.prefixedBuilder("Shape2D_")),
                    shapeData.quads);
            return new Shape2D(entity, descriptor);
        }
    }

    public static final long typeId = Representation3D.registerStencil("Shape2D", new Shape2DFactory());

    public Shape2D(Entity entity, AssetDescriptor2 descriptor) {
        super(entity, descriptor);
    }

}
