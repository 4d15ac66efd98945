/*
 * The constructor sizes a frame buffer, a sprite batch's 2D projection and a full-screen quad to
 * the same width and height. dispose releases the buffer and the batch.
 */
package studio.room.planner.view.gdx.render.post;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

/**
 * Renders the scene into a frame buffer, then draws that buffer on a full screen quad.
 */
public class PostProcessor implements Disposable {

    public FrameBuffer frameBuffer;
    public final SpriteBatch batch;
    public final float[] quad = new float[4 * BackgroundRenderer.VERTEX_SIZE];

    public PostProcessor(int width, int height) {
        // RGBA with a depth attachment (the true argument), so the scene can be depth-tested while
        // it is drawn into the buffer.
        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, true);
        batch = new SpriteBatch();
        // The orthographic projection maps one unit to one pixel, with the origin at the bottom
        // left, matching the quad's coordinates.
        batch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, width, height);
        BackgroundRenderer.setQuad(quad, 0.0F, 0.0F, width, height, 0.0F);
    }

    @Override
    public void dispose() {
        frameBuffer.dispose();
        batch.dispose();
    }
}
