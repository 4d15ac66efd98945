/*
 * Describes a texture asset: its size in pixels, how coordinates outside the 0 to 1 range wrap on
 * each axis, and which filters apply when the texture is shrunk or enlarged.
 */
package graphics.texture;

import app.assets.Asset;

public interface Texture2 extends Asset {

    void setWrap(TextureWrap uWrap,
                 TextureWrap vWrap);

    void setFilter(TextureFilter minificationFilter,
                   TextureFilter magnificationFilter);

    int getHeight();

    int getWidth();

    interface ManagedTexture
            extends Texture2 {

    }

    enum TextureWrap {

        REPEAT,

        MIRRORED_REPEAT,

        CLAMP_TO_EDGE
    }

    enum TextureFilter {

        NEAREST(false),

        NEAREST_MIPMAP_NEAREST(true),

        NEAREST_MIPMAP_LINEAR(true),

        LINEAR(false),

        LINEAR_MIPMAP_NEAREST(true),

        LINEAR_MIPMAP_LINEAR(true);

        /**
         * True for the four filters that sample between mipmap levels, so a texture using one of
         * them needs mipmaps generated.
         */
        private final boolean needMipMap;

        private TextureFilter(final boolean needMipMap) {

            this.needMipMap = needMipMap;
        }

        public boolean needMipMap() {

            return this.needMipMap;
        }
    }
}
