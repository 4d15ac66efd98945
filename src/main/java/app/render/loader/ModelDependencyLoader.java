/*
 * Turns already decoded ModelData into the texture descriptors it depends on, for a Drawable2
 * built by VersionedModelLoader. readInput ignores the file and hands over the ModelData held in
 * ModelBinaryData. buildDescriptors walks every material's attributes and emits one
 * AssetDescriptor per texture attribute. Embedded textures, the shared default reflection texture
 * and ordinary texture files each get a different kind of descriptor.
 */
package app.render.loader;

import app.assets.loaders.model.BaseDataLoader;
import app.assets.loaders.model.LoaderParams;
import app.collections.InnerArray;
import app.render.model2.Drawable2;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import gltf.loader.VersionedModelLoader;
import graphics.texture.Texture2;
import model.params.Factory;
import model.params.Handle;
import model.binary.ModelBinaryData;
import model.data.ModelData;
import model.data.material.Material2;
import model.data.texture.EmbeddedTextureInfo;
import model.data.texture.TextureDescriptor2;
import model.loader.ModelLoader;

import java.util.Iterator;

public class ModelDependencyLoader extends BaseDataLoader.DescriptorLoader {

    public ModelDependencyLoader(FileHandleResolver resolver, boolean flipColor) {
        super(resolver,
                Drawable2.class,
                new VersionedModelLoader(new ModelLoader()),
                new ModelBinaryData(),
                flipColor
        );
    }

    /**
     * The file handle is never read, so params must already hold the decoded data.
     */
    @Override
    public Object readInput(FileHandle file, Factory params) {
        return ((ModelBinaryData) params).data;
    }

    /**
     * Untyped override required by the base loader; model must be a ModelData or the cast throws.
     */
    @Override
    public Array buildDescriptors(Object model, boolean flipColor) {
        return this.buildDescriptors((ModelData) model, flipColor);
    }

    /**
     * Yields one descriptor per texture attribute, in material order and then attribute order. A
     * path used by two materials therefore yields two descriptors. A model with no texture
     * attributes yields an empty array, and attributes that are not textures are skipped.
     */
    public Array<AssetDescriptor> buildDescriptors(ModelData modelData, boolean flipColor) {
        Array<AssetDescriptor> dependencies = new Array<>();
        InnerArray.InnerArrayIterator<Material2> materials = new InnerArray.InnerArrayIterator<>(modelData.materials);

        while (materials.hasNext()) {
            Material2 material = materials.next();
            Iterator texIterator = material.attributes.values().iterator();

            while (texIterator.hasNext()) {
                Material2.Attribute2 attr = (Material2.Attribute2) texIterator.next();
                if (attr instanceof Material2.TextureAttribute2) {
                    Material2.TextureAttribute2 textureAttribute = (Material2.TextureAttribute2) attr;
                    Object value = textureAttribute.value;
                    if (value instanceof EmbeddedTextureInfo) {
                        EmbeddedTextureInfo info = (EmbeddedTextureInfo) value;
                        // The value is cast to TextureDescriptor2 to read its path, so an
                        // EmbeddedTextureInfo must also be a TextureDescriptor2; the info object
                        // is passed along with that path.
                        dependencies.add(BaseDataLoader.createDescriptor(((TextureDescriptor2) value).path, info));
                    } else {
                        String path = ((TextureDescriptor2) value).path;
                        String default3DReflection = "defaultReflection.jpg";

                        // The default reflection is matched by its exact file name and loaded as a
                        // Texture2 with flipY set, bypassing flipColor. On any type other than
                        // Desktop, such as Android, it becomes 3d/textures/defaultReflection.jpg.
                        if (default3DReflection.equals(path)) {
                            ApplicationType type = Gdx.app.getType();
                            Handle handle = new Handle();
                            handle.flipY = true;

                            // Only desktop loads the default reflection by its bare name.
                            String internalPath = type == ApplicationType.Desktop ? default3DReflection : "3d/textures" + "/" + default3DReflection;
                            dependencies.add(new AssetDescriptor<>(internalPath, Texture2.class, new LoaderParams(handle)));
                        } else {
                            // Every other texture gets a simple descriptor keyed on its path and
                            // the loader's flipColor flag.
                            dependencies.add(BaseDataLoader.createSimpleDescriptor(((TextureDescriptor2) (textureAttribute).value).path, flipColor));
                        }
                    }
                }
            }
        }

        return dependencies;
    }

}
