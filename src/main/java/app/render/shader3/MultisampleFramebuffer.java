/*
 * Creates an OpenGL ES 3 framebuffer of the given size with a multisampled color renderbuffer and
 * a multisampled depth renderbuffer, checks that it is complete and then binds the default
 * framebuffer again. The three generated ids stay in public fields for later use. It needs
 * Gdx.gl30, so it only runs on a GL 3 context and on the GL thread.
 */
package app.render.shader3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import app.util.ResourceHelper;

/**
 * Framebuffer with 2 samples per pixel, backed by an RGBA8 color renderbuffer and a 32-bit float
 * depth renderbuffer.
 */
public class MultisampleFramebuffer {

  public final int height, width;
  public final int framebufferId, colorRenderbufferId, depthRenderbufferId;

  public MultisampleFramebuffer (final int width, final int height) {

    this.height = height;
    this.width = width;

    this.framebufferId = Gdx.gl30.glGenFramebuffer();
    Gdx.gl30.glBindFramebuffer( GL30.GL_FRAMEBUFFER, framebufferId );

    this.colorRenderbufferId = Gdx.gl30.glGenRenderbuffer();
    Gdx.gl30.glBindRenderbuffer( GL30.GL_RENDERBUFFER, colorRenderbufferId );
    // Color and depth storage both use 2 samples; differing sample counts would make the
    // framebuffer incomplete.
    Gdx.gl30.glRenderbufferStorageMultisample( GL30.GL_RENDERBUFFER, 2, GL30.GL_RGBA8, width, height );
    Gdx.gl30.glFramebufferRenderbuffer( GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL30.GL_RENDERBUFFER, colorRenderbufferId );

    this.depthRenderbufferId = Gdx.gl30.glGenRenderbuffer();
    Gdx.gl30.glBindRenderbuffer( GL30.GL_RENDERBUFFER, depthRenderbufferId );
    Gdx.gl30.glRenderbufferStorageMultisample( GL30.GL_RENDERBUFFER, 2, GL30.GL_DEPTH_COMPONENT32F, width, height );
    Gdx.gl30.glFramebufferRenderbuffer( GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, depthRenderbufferId );

    // The status is read while this framebuffer is still bound, so it describes these two
    // attachments.
    final int status = Gdx.gl.glCheckFramebufferStatus( GL30.GL_FRAMEBUFFER );

    if (status == GL30.GL_FRAMEBUFFER_COMPLETE) {
      // status ok
    } else if (status == GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT) {
      throw new IllegalStateException( "frame buffer couldn't be constructed: incomplete attachment" );
    } else if (status == GL30.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS) {
      throw new IllegalStateException( "frame buffer couldn't be constructed: incomplete dimensions" );
    } else if (status == GL30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT) {
      throw new IllegalStateException( "frame buffer couldn't be constructed: missing attachment" );
    } else if (status == GL30.GL_FRAMEBUFFER_UNSUPPORTED) {
      throw new IllegalStateException( "frame buffer couldn't be constructed: unsupported combination of formats" );
    } else {
      // Other codes, such as an incomplete multisample status, are reported by number.
      throw new IllegalStateException( ResourceHelper.concat(
        "frame buffer couldn't be constructed: unknown error ", status
      ) );
    }

    // Reached only when the status was complete.
    Gdx.gl30.glBindFramebuffer( GL30.GL_FRAMEBUFFER, 0 );

  }

}
