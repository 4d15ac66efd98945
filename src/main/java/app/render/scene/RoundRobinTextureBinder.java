/*
 * Implements the libGDX TextureBinder by handing out texture units in turn, with no reuse
 * tracking. Each bind binds the texture to the current counter value, advances the shared counter
 * modulo GL_MAX_TEXTURE_IMAGE_UNITS and applies the descriptor's wrap and filter settings. begin
 * does not reset the counter, so units keep rotating across batches, and end makes unit 0 active
 * again.
 */
package app.render.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.g3d.utils.TextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.IntBuffer;

public class RoundRobinTextureBinder implements TextureBinder {
    public final TextureDescriptor descriptor = new TextureDescriptor();

    public int count;

    public RoundRobinTextureBinder() {
        count = 0;
    }

    // Binds to the next texture unit, wrapping at the device's texture unit limit.
    public final int bindDescriptor(TextureDescriptor textureDescriptor) {
        final GLTexture texture = textureDescriptor.texture;
        // The unit returned for this bind; with 16 units, count runs 0, 1, ..., 15 and then wraps
        // to 0, so the 17th bind reuses unit 0 and replaces whatever was bound there.
        final int currentTexture = count;

        // The unit limit is queried from GL on every bind, and the result is read from the first
        // entry of the buffer.
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_IMAGE_UNITS, buffer);
        count = (count + 1) %
                buffer.get(0);

        texture.bind(currentTexture);
        texture.unsafeSetWrap(textureDescriptor.uWrap, textureDescriptor.vWrap);
        texture.unsafeSetFilter(textureDescriptor.minFilter, textureDescriptor.magFilter);

        return currentTexture;
    }

    @Override
    public void begin() {
    }

    @Override
    public void end() {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
    }

    @Override
    public final int bind(TextureDescriptor textureDesc) {
        return bindDescriptor(textureDesc);
    }

    @Override
    public final int bind(GLTexture texture) {
        // The shared descriptor is overwritten on each call, with only the texture set and the
        // wrap and filter fields left null.
        descriptor.set(texture, null, null, null, null);

        return bindDescriptor(descriptor);
    }

    @Override
    public void resetCounts() {
        //no op
    }

    /**
     * Bind and reuse counts are not tracked; both count getters report 0.
     */
    @Override
    public int getBindCount() {
        return 0;
    }

    @Override
    public int getReuseCount() {
        return 0;
    }
}
