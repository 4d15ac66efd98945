/*
 * Builds a SceneModelInstance from a ModelContext. The first three texture records each name a
 * cube map the provider already manages, found by its positive-X path, and the root path is loaded
 * through the provider.
 */
package model.loader;

import app.assets.Asset;
import app.collections.InnerArray;
import app.render.texture.CubemapTexture;
import scene.model.instance.SceneModelInstance;
import graphics.texture.TextureProvider;
import gltf.loader.GltfLoader;
import model.data.ModelContext;
import model.data.texture.NodeData;

public class NodeTripleLoader implements GltfLoader {

   @Override
   public Asset load(Object source, TextureProvider provider) {
      ModelContext data = (ModelContext)source;
      InnerArray<CubemapTexture> textures = new InnerArray<>(16);

      // Requires at least three texture records; each found texture is cast to CubemapTexture and
      // has its anisotropy and LOD bias overwritten in place.
      for(int i = 0; i < 3; ++i) {
        NodeData node = data.textures.get(i);
        CubemapTexture lightMap =
                 (CubemapTexture) provider.findManagedTexture(node.getPath(NodeData.NodeAttribute.X_POSITIF));
         lightMap.anisotropy=node.anisotropy;
         lightMap.lodBias=node.lodBias;
         textures.add(lightMap);
      }

      return new SceneModelInstance(
              data.context,
              textures,
              provider.load(data.root.path),
              data
      );
   }
}
