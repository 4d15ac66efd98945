/*
 * Creates, in the current GL context, a framebuffer with an RGBA8 color renderbuffer and one
 * DEPTH24_STENCIL8 renderbuffer attached as both depth and stencil. On return, both the
 * framebuffer and renderbuffer bindings are back at 0.
 */
package app.engine.render.target;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;

/**
 * An offscreen OpenGL ES 3 framebuffer of a fixed size, with its own color renderbuffer and one
 * combined depth-stencil renderbuffer (both depth and stencil handles name it), that a view draws
 * the scene into and then blits out of. The owner deletes the GL objects through the public handles.
 */
public class RenderTarget {

    public final int width;
    public final int height;
    public final int framebufferHandle;
    public final int colorRenderbuffer;
    public final int depthRenderbuffer;
    /**
     * Holds the same handle as depthRenderbuffer, so the owner must delete that renderbuffer only
     * once.
     */
    public final int stencilRenderbuffer;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        // Needs a GL ES 3 context: libGDX leaves Gdx.gl30 null without one.
        final GL30 gl = Gdx.gl30;

        framebufferHandle = gl.glGenFramebuffer();
        // Bound first so that the attachments below go to this framebuffer.
        gl.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebufferHandle);

        colorRenderbuffer = storage(gl, GL30.GL_RGBA8, width, height);
        gl.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL30.GL_RENDERBUFFER, colorRenderbuffer);
        depthRenderbuffer = storage(gl, GL30.GL_DEPTH24_STENCIL8, width, height);
        gl.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, depthRenderbuffer);
        stencilRenderbuffer = depthRenderbuffer;
        gl.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER, stencilRenderbuffer);

        // Both bindings are reset to 0, which leaves the default framebuffer bound; a binding the
        // caller had before is not restored.
        gl.glBindRenderbuffer(GL30.GL_RENDERBUFFER, 0);
        gl.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    private static int storage(GL30 gl, int format, int width, int height) {
        final int handle = gl.glGenRenderbuffer();
        // Storage goes to whichever renderbuffer is bound, so the bind must come first; the handle
        // stays bound until the constructor resets it.
        gl.glBindRenderbuffer(GL30.GL_RENDERBUFFER, handle);
        gl.glRenderbufferStorage(GL30.GL_RENDERBUFFER, format, width, height);
        return handle;
    }
}
