/*
 * Produces box representations for the stencil pass. At class load, a Box3DFactory is registered
 * under the name Box3D. A Box3DParams key carries the returned type id, the box dimensions and a
 * material name. create turns such a key into a BoxBuilder spec, wraps it in a MultiDescriptor,
 * and hands that descriptor to the Representation3D base.
 */
package app.scene.shape;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.MultiDescriptor;
import app.ecs.Entity;
import app.model.builder.shape.BoxBuilder;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.util.ResourceHelper;
import gfx.math.vector3.Vector32;

public final class Box3DShape extends Representation3D
{
    /**
     * STATIC METHODS AND FIELDS
     */
    public static final long typeId = Representation3D.registerStencil("Box3D", new Box3DFactory());

    public static class Box3DFactory implements StencilPass.StencilFactory
    {
        @Override
        public app.render.stencil.Representation3D create(Entity entity, StencilPass.StencilKey stencilKey)
        {
            // Only a Box3DParams key is accepted; any other StencilKey type throws
            // ClassCastException here.
            Box3DParams stencilParams = (Box3DParams) stencilKey;

            BoxBuilder.BoxSpec boxSpec = new BoxBuilder.BoxSpec();
            // Box3DParams leaves maxCorner at the origin and stores the dimensions in minCorner,
            // so start is (0,0,0) and end is (size, height, depth). A key built with 2, 1, 3 spans
            // from the origin to (2,1,3).
            boxSpec.start.setVector(stencilParams.maxCorner);
            boxSpec.end.setVector(stencilParams.minCorner);
            boxSpec.materialId = stencilParams.name;

            AssetDescriptor2 descriptor = new MultiDescriptor(ResourceHelper.buildName(ResourceHelper.newBuilder("Box_")), boxSpec);

            return new Box3DShape(entity, descriptor);
        }
    }

    public static class Box3DParams extends StencilPass.StencilKey
    {
        public final Vector32 minCorner;
        public final Vector32 maxCorner;
        public final String name;

        public Box3DParams(final float size, final float height, final float depth, final String name)
        {
            // Passes the id that registerStencil returned when this class loaded, so the key
            // carries the Box3D type.
            super(typeId);

            this.minCorner = new Vector32(0f);
            this.maxCorner = new Vector32(0f);

            this.minCorner.x = (size);
            this.minCorner.y = (height);
            this.minCorner.z = (depth);
            this.name = name;
        }
    }

    /**
     * CONSTRUCTORS
     */
    private Box3DShape(Entity entity, AssetDescriptor2 descriptor)
    {
        super(entity, descriptor);
    }
}
