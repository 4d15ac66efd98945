/*
 * Builds a representation directly from a descriptor the caller already holds, with no shape or
 * asset generation: the factory casts the key and passes its model descriptor to the constructor
 * unchanged.
 */
package app.scene.model2;

import app.assets.descriptors.AssetDescriptor2;
import app.ecs.Entity;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;

public class ExternalModel3D extends Representation3D {

    public static class ExternalModel3DData extends StencilKey {
        public final AssetDescriptor2 model;

        /**
         * The same descriptor reference is handed on, so the key and the resulting representation
         * point at one descriptor object.
         */
        public ExternalModel3DData(AssetDescriptor2 model) {
            super(typeId);
            this.model = model;
        }
    }

    public static class ExternalModel3DFactory implements StencilFactory {
        @Override
        public Representation3D create(Entity entity, StencilKey data) {
            ExternalModel3DData externalData = (ExternalModel3DData) data;
            ExternalModel3D model = new ExternalModel3D(entity, externalData.model);
            return model;
        }
    }

    public static final long typeId = registerStencil("ExternalModel3D", new ExternalModel3DFactory());

    public ExternalModel3D(Entity entity, AssetDescriptor2 descriptor) {
        super(entity, descriptor);
    }

}
