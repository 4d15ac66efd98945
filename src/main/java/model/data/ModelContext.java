/*
 * Bundles working collections gathered while building a model: node data, vectors, point lights
 * and directional lights. It also keeps a descriptor built from the one passed in, and a root
 * texture descriptor that is set later.
 */
package model.data;

import app.assets.descriptors.AssetDescriptor2;
import app.collections.InnerArray;
import app.render.light.LightSource;
import gfx.math.vector3.Vector32;
import model.data.texture.NodeData;
import model.data.texture.TextureDescriptor2;

public class ModelContext {

    public final InnerArray<NodeData> textures;
    public final InnerArray<Vector32> vectors;
    public final InnerArray<LightSource.Point2> materials;
    public final InnerArray<LightSource.Directional> materialSets;
    public final AssetDescriptor2 context;
    /**
     * Stays null after construction until a caller assigns it.
     */
    public TextureDescriptor2 root;

    public ModelContext(final AssetDescriptor2 descriptor) {

        this.textures = new InnerArray<>(3);
        this.vectors = new InnerArray<>(16);
        this.materials = new InnerArray<>(16);
        this.materialSets = new InnerArray<>(16);
        this.context = new AssetDescriptor2(descriptor);
    }
}
