/*
 * Describes a single arrow by its two end points, two radii and a color, and turns that
 * description into a renderable model. An Arrow3DData key carries the values; Arrow3DFactory,
 * registered once when the class loads, reads them into a 20-division cylinder shape spanning from
 * start to end. It then wraps that shape in a uniquely named multi-part descriptor and builds an
 * Arrow3D around it.
 */
package app.scene.model.primitive;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.MultiDescriptor;
import app.ecs.Entity;
import app.graphics.math.Color2;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;
import app.util.ResourceHelper;
import gfx.math.vector3.Vector32;
import gfx.model.CylinderShape;

public final class Arrow3D extends Representation3D {

    public static class Arrow3DData extends StencilKey {
        public final Vector32 start   = new Vector32(0.f);
        public final Vector32 end     = new Vector32(0.f);
        public final Color2 material  = new Color2();
        public float shaftRadius      = 0.5f;
        public float headRadius       = 0.2f;

        /**
         * Fills the preallocated vectors and color field, and tags the key with this class's
         * registered id. The radii keep their defaults of 0.5 and 0.2 unless they are set
         * afterwards.
         */
        public Arrow3DData(float x1, float y1, float z1, float x2, float y2, float z2, Color2 color) {
            super (typeId);
            start.x = x1; start.y = y1; start.z = z1;
            end.x   = x2; end.y   = y2; end.z   = z2;
            material.setFrom(color);
        }
    }

    public static class Arrow3DFactory implements StencilFactory {
        @Override
        public Representation3D create(Entity entity, StencilKey data) {
            Arrow3DData arrowData = (Arrow3DData) data;
            CylinderShape cyl = new CylinderShape();
            cyl.name = "arrow";
            cyl.radius = arrowData.headRadius;
            cyl.height = arrowData.shaftRadius;
            cyl.divisions = 20;
            cyl.min.setVector(arrowData.start);
            cyl.max.setVector(arrowData.end);
            cyl.transform.setFrom(arrowData.material);
            AssetDescriptor2 descriptor = new MultiDescriptor(ResourceHelper.uniqueName(ResourceHelper.prefixedBuilder("Arrow_")), cyl);
            return new Arrow3D(entity, descriptor);
        }
    }

    /**
     * Registered under the name Arrow3D during class initialization; the returned id is what every
     * Arrow3DData passes to its super constructor.
     */
    public static final long typeId = registerStencil("Arrow3D", new Arrow3DFactory());

    public Arrow3D(Entity entity, AssetDescriptor2 descriptor) {
        super(entity, descriptor);
    }

}
