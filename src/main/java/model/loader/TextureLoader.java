/*
 * Creates a TextureWrapper from a texture descriptor, choosing one of three sources: image bytes
 * cut from a stream for embedded textures, an internal file, or an absolute file path. Embedded
 * images always get mipmaps, while file textures get them only when the min filter needs them. The
 * wrapper's descriptor records the path and the internal flag.
 */
package model.loader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import app.assets.Asset;
import app.assets.descriptors.SourcedDescriptor;
import app.render.texture.TextureWrapper;
import graphics.texture.TextureProvider;
import gltf.loader.GltfLoader;
import model.data.texture.EmbeddedTextureInfo;
import model.data.texture.TextureDescriptor2;

public class TextureLoader implements GltfLoader {

   public TextureLoader() {
   }

   @Override
   public Asset load(Object data, TextureProvider provider) {
      TextureWrapper result;
      TextureDescriptor2 descriptor = (TextureDescriptor2) data;
      boolean internal = descriptor.internal;
      SourcedDescriptor assetDescriptor = SourcedDescriptor.texture(descriptor.path, internal);
      if(descriptor instanceof EmbeddedTextureInfo) {
         EmbeddedTextureInfo info = (EmbeddedTextureInfo)descriptor;
         byte[] bytes =new byte[info.byteLength];
         // Rewinds the shared stream, then skips to this image; a short skip or read leaves bytes
         // partly zero.
         info.stream.reset();
         info.stream.skip(info.byteOffset);
         info.stream.read(bytes, 0, info.byteLength);
         Pixmap pixmap = new Pixmap(bytes, 0, info.byteLength);
         Pixmap.Format format=null;
         if (info.format!=null) {
            // A png format is uploaded as RGBA8888 and any other named format as RGB888; with no
            // format the argument stays null.
            format = info.format.equals("png") ? Pixmap.Format.RGBA8888 : Pixmap.Format.RGB888;
         }
         result = new TextureWrapper(assetDescriptor,new Texture(pixmap,format, true));
         // The pixels are uploaded when the Texture is built, so the decoded pixmap is released
         // right away.
         pixmap.dispose();
      } else if (internal) {
         result = new TextureWrapper(assetDescriptor,new Texture(Gdx.files.internal(descriptor.path), descriptor.minFilter.needMipMap()));
      } else {
         result = new TextureWrapper(assetDescriptor,new Texture(Gdx.files.absolute(descriptor.path), descriptor.minFilter.needMipMap()));
      }

      return result;
   }
}
