/*
 * Base for renderers that switch GL state around their draws. Cull face and depth test go through
 * the shared RenderContext, which caches them, while depth mask, color mask and stencil settings
 * call GL directly. Both begin overloads check their argument types and then begin the context;
 * ModelRenderer.end ends it.
 */
package app.render.scene;

import app.feature.TypeMismatchException;
import app.render.scene2.Pointer;
import app.feature.canvas.image.ImageRenderer;
import app.render.light.Light;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import scene.model.instance.SceneModelInstance;

public abstract class RenderStateBase<Option> implements ImageRenderer<Option> {

    public SceneModelInstance currentOptions;
    public final RenderContext renderContext;

    public RenderStateBase(RenderContext context) {
        this.renderContext = context;

    }


    @Override
    public void enableDepthMask() {
        Gdx.gl.glDepthMask(true);
    }

    /**
     * Together with enableStencilWrite, this marks each fragment that passes the depth test. The
     * stencil test always passes and REPLACE stores ref, so ref 1 with mask 0xFF writes 1 wherever
     * geometry is drawn.
     */
    @Override
    public void setStencilFunc(int ref, int mask) {
        Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, ref, mask);
    }

    @Override
    public void setColorMask(boolean a, boolean b, boolean c, boolean d) {
        Gdx.gl20.glColorMask(a, b, c, d);
    }

    /**
     * GL_NONE makes RenderContext turn culling off rather than pick a face; disableDepthTest uses
     * the same value to turn the depth test off.
     */
    @Override
    public void disableCull() {
        this.renderContext.setCullFace(GL20.GL_NONE);
    }

    @Override
    public void disableDepthTest() {
        this.renderContext.setDepthTest(GL20.GL_NONE);
    }

    @Override
    public void enableStencilWrite() {
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_REPLACE);
        Gdx.gl.glStencilMask(0xFF);
    }

    @Override
    public void disableStencil() {
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
    }

    /**
     * LEQUAL also passes fragments at exactly the stored depth, for example a second pass over the
     * same geometry.
     */
    @Override
    public void enableDepthTest() {
        this.renderContext.setDepthTest(GL20.GL_LEQUAL);
    }

    @Override
    public void enableCullBack() {
        this.renderContext.setCullFace(GL20.GL_BACK);
    }

    @Override
    public void disableDepthMask() {
        Gdx.gl.glDepthMask(false);
    }


    /**
     * The main light must be a SceneModelInstance, and it is kept in currentOptions for the draws
     * that follow.
     */
    @Override
    public void begin(Pointer camera, Light mainLight) {
        if (!(mainLight instanceof SceneModelInstance)) {
            throw new TypeMismatchException(this.getClass(), SceneModelInstance.class);
        }

        this.currentOptions = (SceneModelInstance) mainLight;
        this.renderContext.begin();
    }

    @Override
    public void begin(Pointer camera) {
        if (!(camera instanceof CameraWrapper)) {
            throw new TypeMismatchException(this.getClass(), CameraWrapper.class);
        }

        this.renderContext.begin();
    }


}
