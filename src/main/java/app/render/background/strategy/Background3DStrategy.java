/*
 * Builds the gradient quad used in 3D mode: a screen-sized quad whose vertices carry the owning
 * renderer's startColor and endColor. BackgroundRenderer draws its model with shader3d.
 * createBackground does nothing while component exists. release and reset both remove the entity
 * and clear component, so the next createBackground rebuilds the quad at the current screen size
 * and colors.
 */
package app.render.background.strategy;

import app.editor.factory.ScreenSize;
import app.render.background.BackgroundRenderer;
import app.render.background.BackgroundStrategy;
import shader.defaults.ShaderUtils;
import app.ecs.ComponentEngine;
import app.ecs.Entity;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.scene.model2.ExternalModel3D.ExternalModel3DData;
import app.render.shader4.BackgroundShaderPass;
import app.graphics.math.Color2;
import gfx.math.vector3.Vector32;
import gfx.model.Environment2;
import app.assets.descriptors.MultiDescriptor;
import app.support.text.builder.ResourceHelper;

public class Background3DStrategy extends BackgroundStrategy {
    public final static BackgroundShaderPass.Holder shader3d = new BackgroundShaderPass.Holder(BackgroundShaderPass.ShaderKind.BACKGROUND3D_SHADER);

    public final BackgroundRenderer renderer;
    public Entity component;

    public Background3DStrategy(BackgroundRenderer renderer) {
        this.renderer = renderer;
    }

    public void release() {
        if (this.component != null) {
            ComponentEngine.removeEntity(this.component);
            this.component = null;
        }
    }

    public void reset() {
        if (this.component != null) {
            ComponentEngine.removeEntity(this.component);
            this.component = null;
        }
    }

    public void createBackground() {
        if (this.component == null) {
            final ScreenSize screen = (ScreenSize) ShaderUtils.getCamera();
            final float backgroundWidth = screen.getWidth();
            final float backgroundHeight = screen.getHeight();
            // Read only at build time; later color changes show after reset and createBackground.
            final Color2 start = renderer.startColor;
            final Color2 end = renderer.endColor;
            Environment2 colors = new Environment2();
            colors.visible = false;
            // Corners in order: top-right, top-left, bottom-left, bottom-right. The two upper
            // corners get start and the lower two get end, giving a vertical gradient.
            colors.vectors[0] = new Vector32(backgroundWidth / 2, backgroundHeight / 2, 0);
            colors.vectors[1] = new Vector32(-backgroundWidth / 2, backgroundHeight / 2, 0);
            colors.vectors[2] = new Vector32(-backgroundWidth / 2, -backgroundHeight / 2, 0);
            colors.vectors[3] = new Vector32(backgroundWidth / 2, -backgroundHeight / 2, 0.0f);
            // Fresh Color2 objects, so the quad does not share the renderer's color instances.
            colors.matrices[0] = new Color2(start.red, start.green, start.blue, start.alpha);
            colors.matrices[1] = new Color2(start.red, start.green, start.blue, start.alpha);
            colors.matrices[2] = new Color2(end.red, end.green, end.blue, end.alpha);
            colors.matrices[3] = new Color2(end.red, end.green, end.blue, end.alpha);
            colors.enabled = true;
            final String name = "Background3D_";
            final MultiDescriptor descriptor = new MultiDescriptor(ResourceHelper.build(ResourceHelper.newBuilder(name)), colors);
            // Hidden like the AR quad; BackgroundRenderer draws its model itself.
            this.component = ComponentEngine.createEntity(new ExternalModel3DData(descriptor));
            ((Representation3D) this.component.getComponent(StencilPass.stencilComponentId)).visible = false;
        }
    }
}
