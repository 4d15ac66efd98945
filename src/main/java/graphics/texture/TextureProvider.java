/*
 * Looks up an already managed texture by URL, or loads one.
 */
package graphics.texture;

public interface TextureProvider {

    Texture2.ManagedTexture findManagedTexture(final String url);

    Texture2 load(final String url);
}
