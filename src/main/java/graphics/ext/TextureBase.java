package graphics.ext;

/**
 * A loaded set of materials (a model file's materials) that can be applied onto a model's own
 * materials by name.
 */
public interface TextureBase extends GraphicsAsset {
}
