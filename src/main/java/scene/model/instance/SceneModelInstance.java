/*
 * Collects one loaded model's cubemap renderables, skeleton texture, spherical harmonics and light
 * lists into a Light that remembers its descriptor. The constructor copies the renderables, keeps
 * the context's light lists as the same objects, and seeds three transforms from the first three
 * harmonic bands. dispose releases the renderables and the skeleton.
 */
package scene.model.instance;

import com.badlogic.gdx.math.Matrix4;

import app.assets.descriptors.AssetDescriptor2;
import app.collections.InnerArray;
import graphics.texture.Texture2;
import app.render.light.Light;
import app.render.light.LightSource;
import app.render.light.SphericalHarmonics;
import app.render.texture.CubemapTexture;
import app.render.texture.TextureWrapper;
import model.data.ModelContext;

public class SceneModelInstance implements Light {
    public final InnerArray<CubemapTexture> renderables
            = new InnerArray<>(16);

    public final InnerArray<Matrix4> transforms
            = new InnerArray<>(3);

    public final TextureWrapper skeleton;
    public final SphericalHarmonics bones;
    public final InnerArray<LightSource.Point2> materials;
    public final InnerArray<LightSource.Directional> animations;
    /**
     * The asset descriptor that produced this instance.
     */
    public final AssetDescriptor2 source;

    public SceneModelInstance(AssetDescriptor2 descriptor,
            InnerArray<CubemapTexture> renderables, Texture2 model,
            ModelContext context) {
        // Copied into this instance's own array, so later changes to the passed array do not reach
        // it.
        for (CubemapTexture renderable : renderables) {
            this.renderables.add(renderable);
        }

        String name = descriptor.path;
        this.source = descriptor;

        // model must be a TextureWrapper at runtime, or this cast throws ClassCastException.
        this.skeleton = (TextureWrapper) model;
        this.bones = new SphericalHarmonics(context.vectors);
        this.materials = context.materials;
        this.animations = context.materialSets;

        // Needs at least three bands. Each matrix is copied, so later changes to a band do not
        // move the stored transform.
        for (int i = 0; i < 3; i++) {
            transforms.add(new Matrix4(bones.bands[i].matrix));
        }
    }

    public CubemapTexture getRenderable(int i) {
        return renderables.get(i);
    }

    @Override
    public AssetDescriptor2 getDescriptor() {
        return source;
    }

    @Override
    public void dispose() {
        // The light lists and harmonics taken from the context are left untouched.
        for (CubemapTexture renderable : renderables) {
            renderable.dispose();
        }
        skeleton.dispose();
    }
}
