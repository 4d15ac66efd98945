/*
 * Builds a cube-map texture asset from a NodeData record. Each of the six face paths is resolved
 * to a file handle through the resolver given at construction. The record's path, level-of-detail
 * bias and anisotropy go with those handles into the CubemapTexture.
 */
package model.loader;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.assets.Asset;
import app.assets.descriptors.AssetDescriptor2;
import app.render.texture.CubemapTexture;
import graphics.texture.TextureProvider;
import gltf.loader.GltfLoader;
import model.data.texture.NodeData;

public class CubeMapLoader implements GltfLoader {
   public final FileHandleResolver resolver;

   public CubeMapLoader(FileHandleResolver resolver) {
      this.resolver = resolver;
   }

   @Override
   public Asset load(Object assetInfo, TextureProvider provider) {
      NodeData data = (NodeData) assetInfo;
      // Faces are passed by position in the fixed order negative X, positive X, negative Y,
      // positive Y, negative Z, positive Z, so reordering these arguments swaps faces.
      return new CubemapTexture(
            new AssetDescriptor2(data.path, CubemapTexture.class, false),
            this.resolver.resolve(data.getPath(NodeData.NodeAttribute.X_NEGATIF)),
            this.resolver.resolve(data.getPath(NodeData.NodeAttribute.X_POSITIF)),
            this.resolver.resolve(data.getPath(NodeData.NodeAttribute.Y_NEGATIF)),
            this.resolver.resolve(data.getPath(NodeData.NodeAttribute.Y_POSITIF)),
            this.resolver.resolve(data.getPath(NodeData.NodeAttribute.Z_NEGATIF)),
            this.resolver.resolve(data.getPath(NodeData.NodeAttribute.Z_POSITIF)),
            data.lodBias,
            data.anisotropy);
   }
}
