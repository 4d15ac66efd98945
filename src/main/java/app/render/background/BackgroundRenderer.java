/*
 * Draws the editor background in one of several modes picked by the state field. In 3D mode it
 * draws a gradient quad built by Background3DStrategy. While waiting for AR it draws nothing. In
 * the freeze modes it shows a captured texture through ARBackgroundStrategy. In
 * BACKGROUND_FREEZE_WAIT, render polls texture each frame; once it is set, render hands it to
 * arRenderer and moves to BACKGROUND_FREEZE_RENDER. When needsResize is set, render captures the
 * screen after drawing and emits scene on scenes.
 */
package app.render.background;

import app.ar.camera.CameraController;
import ar.evtelin.Callback;
import app.editor.factory.ScreenSize;
import app.render.model.Material2;
import app.render.background.strategy.ARBackgroundStrategy;
import app.render.background.strategy.Background3DStrategy;
import app.render.background.strategy.BackgroundFallback;
import shader.defaults.ShaderUtils;
import app.ecs.Component;
import app.ecs.ComponentSystem;
import app.ecs.ComponentEngine;
import app.ecs.Entity;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.render.scene2.Pointer;
import app.graphics.math.Color2;
import graphics.texture.Texture2;
import app.rx.PublishSubject;

import java.util.Objects;

public class BackgroundRenderer extends StencilPass.StencilPassBase<ComponentSystem.PassContext, ComponentSystem.Element> {
    public final static Color2 defaultTint = new Color2(555819519);
    /**
     * Registered once at class load; getComponentId returns this id so the engine can map the
     * component type back to this factory.
     */
    public final static int componentType = ComponentEngine.registerFactory(BackgroundRenderer::new);
    public final static Color2 frontColor = new Color2(-84215041);
    public final static Color2 backColor = new Color2(-589505281);

    public enum BackgroundState {BACKGROUND_3D_RENDER, BACKGROUND_AR_WAIT, BACKGROUND_AR_RENDER, BACKGROUND_FREEZE_WAIT, BACKGROUND_FREEZE_RENDER, BACKGROUND_FREEZE_EDITION}

    public CameraController camera;
    public Callback viewport;
    public BackgroundStrategy.BackgroundVariant listener;

    public BackgroundState state = BackgroundState.BACKGROUND_3D_RENDER;
    /**
     * Copies, so editing the gradient colors never alters the shared static constants;
     * Background3DStrategy reads them only when it builds its quad.
     */
    public final Color2 startColor;
    public final Color2 endColor;
    /**
     * One-shot flag: render consumes it after drawing and clears it, so one capture happens per
     * request.
     */
    public boolean needsResize;

    public Material2 scene;
    public Texture2 texture;

    public final Background3DStrategy renderer3d;
    public final ARBackgroundStrategy arRenderer;

    /**
     * Emits scene after each capture; dispose disposes and nulls it.
     */
    public PublishSubject<Material2> scenes;

    /** Runs a mode switch's callback once the background has taken the new mode (EditorScene). */
    public final ModeCallbacks controller = new ModeCallbacks();

    public static class ModeCallbacks {
        /**
         * Runs the callback at once, on the calling thread; a null callback is ignored.
         */
        public void apply(Callback callback) {
            if (callback != null) {
                callback.onResult();
            }
        }
    }

    public BackgroundRenderer(ComponentEngine engine) {
        super(engine);
        this.startColor = frontColor.cpy();
        this.endColor = backColor.cpy();
        scenes = new PublishSubject<>();
        // baseShader is static and shared, so each new renderer resets its projection to the
        // current screen size before either strategy draws.
        BackgroundStrategy.setupProjection();
        renderer3d = new Background3DStrategy(this);
        arRenderer = new ARBackgroundStrategy();
    }

    @Override
    public void dispose() {
        renderer3d.release();
        // This also disposes the frozen texture now owned by arRenderer.
        arRenderer.release();
        if (listener != null) {
            // the listener is expected to be a BackgroundFallback
            BackgroundFallback fallback = (BackgroundFallback) listener;
        }
        if (scenes != null)
            scenes.dispose();
        scenes = null;
        // Non-null here only if a frozen texture arrived but was never handed to arRenderer.
        if (texture != null)
            texture.dispose();
        texture = null;
    }

    @Override
    public int getComponentId() {
        return componentType;
    }

    @Override
    public Component createRepresentation(Entity data, ComponentSystem.PassContext arg) {
        return null;
    }

    @Override
    public void render(Pointer entity, boolean active) {
        switch (state) {
            case BACKGROUND_3D_RENDER:
                // renderer3d.component must already exist through createBackground. The depth mask
                // is off so the background writes no depth and later geometry draws over it; depth
                // testing is turned back on afterwards.
                this.renderState.begin(BackgroundStrategy.baseShader);
                this.renderState.disableDepthMask();
                this.renderState.renderObject(((Representation3D) renderer3d.component.getComponent(StencilPass.stencilComponentId)).model, Background3DStrategy.shader3d);
                this.renderState.end();
                this.renderState.enableDepthTest();
                break;
            case BACKGROUND_AR_WAIT:
                break;
            case BACKGROUND_AR_RENDER:
                Objects.requireNonNull((BackgroundFallback) listener);
                break;
            case BACKGROUND_FREEZE_WAIT:
                if (texture != null) {
                    state = BackgroundState.BACKGROUND_FREEZE_RENDER;
                    // Disposes any earlier frozen texture before it is replaced, so only one is
                    // held.
                    if (arRenderer.texture != null)
                        arRenderer.texture.dispose();
                    arRenderer.texture = texture;
                    arRenderer.createBackground();
                    // Ownership passes to arRenderer, which disposes it on release; clearing here
                    // stops dispose from disposing it twice.
                    texture = null;
                    // Draws in the same frame as the switch, so no blank frame appears between
                    // waiting and rendering.
                    arRenderer.render(this.renderState);
                }
                break;
            case BACKGROUND_FREEZE_RENDER:
            case BACKGROUND_FREEZE_EDITION:
                arRenderer.render(this.renderState);
                break;
        }
        if (needsResize) {
            // Runs after the switch, so the captured pixmap includes this frame's background; the
            // size is truncated to whole pixels, and scene must be non-null.
            scene.texture = ShaderUtils.capturePixmap((int) ((ScreenSize) ShaderUtils.getCamera()).getWidth(), (int) ((ScreenSize) ShaderUtils.getCamera()).getHeight());
            scenes.emit(scene);
            needsResize = false;
        }
    }

    @Override
    public void setup() {

    }

    @Override
    public void teardown() {

    }

    @Override
    public void renderOverlay(Pointer entity, boolean active) {

    }
}
