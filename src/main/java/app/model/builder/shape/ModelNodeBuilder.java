/*
 * Loads a model described by ModelData through ModelLoader with a GlobalTextureProvider, sets
 * every loaded material's CullFace attribute to 0, and adds the loaded model as a new node whose
 * id is the data's context path.
 */
package app.model.builder.shape;

import model.loader.ModelLoader;
import app.scene.model.ModelResource;
import app.material.attributes.IntWrapper;
import scene.model.asset.ModelAssetManager.ModelPartBuilder;
import app.render.texture.provider.GlobalTextureProvider;
import gfx.model.Component;
import model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public class ModelNodeBuilder implements ModelPartBuilder {

    @Override
    public void build(final Component component, final ModelBuilder modelBuilder) {
        final ModelData modelData = (ModelData) component;

        final ModelLoader loader = new ModelLoader();

        final ModelResource modelResource = loader.load(
            modelData,
            new GlobalTextureProvider());

        // Every material of the loaded model gets the override, including materials shared by
        // several meshes.
        for (final Material material: modelResource.model.materials) {
            material.set(new IntWrapper(IntAttribute.CullFace, 0));
        }

        // The whole loaded model goes in under one node, using the asset path as its id.
        modelBuilder.node(
            modelData.context.path,
            modelResource.model);

    }

}
