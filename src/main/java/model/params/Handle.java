/*
 * Carries texture load settings as public fields. A file load uses internal and flipY, an embedded
 * load reads byteLength bytes of data from byteOffset in the given format, and the nested builder
 * keeps one path per cube face.
 */
package model.params;

import java.util.EnumMap;
import model.data.texture.NodeData.NodeAttribute;

/**
 * Texture load parameters: a file (internal or not), or an image held in a model's data by byte
 * range and format.
 */
public class Handle extends Factory {

    /**
     * Parameters of a cube map: one image path per face.
     */
    public static class ModelParamsBuilder extends Factory {
        public final String path;
        public final EnumMap<NodeAttribute, String> faces = new EnumMap<>(NodeAttribute.class);

        public ModelParamsBuilder(String path) {
            this.path = path;
        }
    }

    public boolean internal;
    public boolean flipY;
    /**
     * Starts true, so a load is cached unless the caller clears it.
     */
    public boolean cached = true;

    public boolean embedded;
    public int textureId;
    public byte[] data;
    public int byteOffset;
    public int byteLength;
    public String format;
}
