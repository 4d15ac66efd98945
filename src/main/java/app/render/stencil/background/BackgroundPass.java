/*
 * A pass hooked into StencilPass that draws one background entity's stencil model with a
 * point-cloud shader state, writing stencil with depth testing off. It never creates components:
 * accepts always returns false and createRepresentation returns null. backgroundEntity must
 * therefore be assigned from outside. detach and dispose remove that entity from the engine and
 * clear the field.
 */
package app.render.stencil.background;

import app.ecs.Component;
import app.ecs.ComponentEngine;
import app.ecs.Entity;
import app.ecs.ComponentSystem;
import app.editor.factory.ScreenSize;
import app.render.scene2.Pointer;
import app.render.shader4.BackgroundShaderPass;
import app.graphics.math.Colors;
import app.graphics.math.Color2;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import shader.defaults.ShaderUtils;

public class BackgroundPass extends StencilPass.StencilPassBase<ComponentSystem.Key, ComponentSystem.Element> {

    public final static int backgroundComponentId = ComponentEngine.registerFactory(BackgroundPass::new);

    /**
     * Static, so every instance shares one state, and its point size is fixed from the camera
     * width at class initialization.
     */
    public final static BackgroundPointCloudState pointCloudState = new BackgroundPointCloudState();

    public BackgroundPass(ComponentEngine registry) {
        super(registry);
    }

    public Entity backgroundEntity;

    @Override
    public boolean accepts(Entity e, Key k) {
        return false;
    }

    @Override
    public int[] getRequiredComponentIds() {
        return new int[0];
    }

    @Override
    public void update() {

    }

    @Override
    public Component createRepresentation(Entity entity, Key key) {
        return null;
    }

    @Override
    public void preRender(Pointer pointer, boolean inFocus) {

    }
    @Override
    public void render(Pointer pointer, boolean inFocus) {
        if(this.backgroundEntity != null){
            renderState.begin(pointer);
            renderState.enableStencilWrite();
            renderState.disableDepthTest();
            // The background entity must hold a Representation3D under the stencil component id,
            // because its model is read through that cast.
            renderState.renderObject(((Representation3D) (this.backgroundEntity.getComponent(StencilPass.stencilComponentId))).model, pointCloudState);
            renderState.end();
            // Depth testing is turned back on after the draw so that the later scene passes still
            // test depth.
            renderState.enableDepthTest();
            renderState.disableStencil();
        }
    }

    @Override
    public void clear() {

    }

    public void detach() {
        if (this.backgroundEntity != null) {
            ComponentEngine.removeEntity(this.backgroundEntity);
            this.backgroundEntity = null;
        }
    }

    @Override
    public void dispose() {
        if (this.backgroundEntity != null) {
            ComponentEngine.removeEntity(this.backgroundEntity);
            this.backgroundEntity = null;
        }
    }


    @Override
    public int getComponentId() {
        return backgroundComponentId;
    }

    public static class BackgroundPointCloudState extends BackgroundShaderPass.Holder {

        public final Color2 pointCloud;
        public float pointSize;

        public BackgroundPointCloudState() {
            super(BackgroundShaderPass.ShaderKind.BACKGROUNDPOINTCLOUD_SHADER);
            this.pointCloud = Colors.BLUE_ALT.cpy();
            // The camera must be a ScreenSize. Point size is 0.6% of its width, rounded up: a
            // width of 1280 gives 7.68, which becomes 8.
            this.pointSize = (float) Math.ceil(((ScreenSize) ShaderUtils.getCamera()).getWidth() * 0.006f);
        }
    }
}
