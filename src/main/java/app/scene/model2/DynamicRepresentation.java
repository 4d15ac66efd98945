/*
 * Wraps one caller-supplied mesh in a multi-part descriptor and builds a representation from it;
 * the factory does no conversion or generation of its own.
 */
package app.scene.model2;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.MultiDescriptor;
import app.ecs.Entity;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;
import gfx.model.MeshData;

public class DynamicRepresentation extends Representation3D {

    public static class DynamicRepresentationData extends StencilKey {
        public final MeshData material;

        public DynamicRepresentationData(MeshData material) {
            super(typeId);
            this.material = material;
        }
    }

    public static class DynamicRepresentationFactory
            implements StencilFactory {
        @Override
        public Representation3D create(Entity entity, StencilKey data) {
            DynamicRepresentationData dynamicData = (DynamicRepresentationData) data;
            // The descriptor name is a random integer from 0 to 49999, produced by truncating
            // Math.random() times 50000; it is not derived from the mesh.
            AssetDescriptor2 descriptor = new MultiDescriptor(
                    Integer.toString((int) (Math.random() * 50000.0)),
                    dynamicData.material
            );
            return new DynamicRepresentation(entity, descriptor);
        }
    }

    /**
     * Registered when the class loads under the name containing a space, Dynamic Representation.
     */
    public static final long typeId = registerStencil(
            "Dynamic Representation",
            new DynamicRepresentationFactory()
    );

    public DynamicRepresentation(Entity entity, AssetDescriptor2 descriptor) {
        super (entity, descriptor);
    }

}
