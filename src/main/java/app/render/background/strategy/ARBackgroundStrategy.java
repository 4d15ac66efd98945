/*
 * Builds and draws a full-screen quad textured with texture, cropping its UVs so the image fills
 * the screen without stretching. createBackground needs texture to be set and does nothing while a
 * quad already exists. render needs that quad, so createBackground must run first. release
 * disposes the texture and removes the entity. reset only removes the entity and clears the
 * reference, so the next createBackground rebuilds the quad.
 */
package app.render.background.strategy;

import app.editor.factory.ScreenSize;
import app.render.background.BackgroundStrategy;
import shader.defaults.ShaderUtils;
import app.ecs.ComponentEngine;
import app.ecs.Entity;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.scene.model2.ExternalModel3D.ExternalModel3DData;
import app.render.shader4.BackgroundShaderPass;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import gfx.model.Environment2;
import app.assets.descriptors.MultiDescriptor;
import graphics.texture.Texture2;
import graphics.texture.TextureRegion2;
import app.support.text.builder.ResourceHelper;

public class ARBackgroundStrategy extends BackgroundStrategy {
    public final static BackgroundShaderPass.Holder arShader = new BackgroundShaderPass.Holder(BackgroundShaderPass.ShaderKind.BACKGROUNDAR_SHADER);

    public Entity backgroundComponent;
    public Texture2 texture;

    public void release() {
        if (texture != null)
            texture.dispose();
        if (backgroundComponent != null)
            ComponentEngine.removeEntity(backgroundComponent);
    }

    /**
     * Keeps texture, unlike release, so the quad can be rebuilt from the same image.
     */
    public void reset() {
        if (backgroundComponent != null) {
            ComponentEngine.removeEntity(backgroundComponent);
            backgroundComponent = null;
        }
    }

    public void createBackground() {
        if (backgroundComponent == null) {
            final ScreenSize monitor = (ScreenSize) ShaderUtils.getCamera();
            float monitorWidth = monitor.getWidth();
            float monitorHeight = monitor.getHeight();
            float u0 = 0.0f, v0 = 0.0f, u1 = 1, v1 = 1;
            float textureWidth = texture.getWidth();
            float textureHeight = texture.getHeight();
            float screenWidth = ((ScreenSize) ShaderUtils.getCamera()).getWidth();
            float screenHeight = ((ScreenSize) ShaderUtils.getCamera()).getHeight();
            // crop the texture coordinates so the image covers the screen without stretching
            if ((int) textureWidth != (int) screenWidth || (int) textureHeight != (int) screenHeight) {
                float virtualWidth = screenWidth;
                float virtualHeight = virtualWidth / textureWidth * textureHeight;
                // A 1000x1000 texture on a 1920x1080 screen gives virtualHeight 1920. That is not
                // below 1080, so the code crops vertically: cropY 0.5625, v0 0.21875, v1 0.78125.
                if (virtualHeight < screenHeight) {
                    virtualHeight = screenHeight;
                    // A 1920x540 texture on a 1920x1080 screen gives virtualHeight 540. Raised to
                    // 1080, this makes virtualWidth 3840, so the code crops horizontally: cropX
                    // 0.5, u0 0.25, u1 0.75.
                    virtualWidth = textureWidth / textureHeight * virtualHeight;
                }
                if ((int) virtualWidth == (int) screenWidth) {
                    float cropY = screenHeight / virtualHeight;
                    v0 = (1 - cropY) / 2f;
                    v1 = 1 - v0;
                } else if ((int) virtualHeight == (int) screenHeight) {
                    float cropX = screenWidth / virtualWidth;
                    u0 = (1 - cropX) / 2f;
                    u1 = 1 - u0;
                }
            }

            // These pair in order with vectors 0 to 3: the bottom corners take v1 and the top
            // corners v0.
            final Vector22[] facesUVs = {new Vector22(u0, v1), new Vector22(u1, v1), new Vector22(u1, v0), new Vector22(u0, v0)};
            Environment2.ExtendedEnvironment faceData = new Environment2.ExtendedEnvironment();
            faceData.visible = false;
            faceData.vectors[0] = new Vector32((-monitorWidth / 2.0f), (-monitorHeight / 2.0f), 0);
            faceData.vectors[1] = new Vector32((monitorWidth / 2.0f), (-monitorHeight / 2.0f), 0);
            faceData.vectors[2] = new Vector32((monitorWidth / 2.0f), (monitorHeight / 2.0f), 0);
            faceData.vectors[3] = new Vector32((-monitorWidth / 2.0f), (monitorHeight / 2.0f), 0);
            faceData.ranges[0] = facesUVs[0];
            faceData.ranges[1] = facesUVs[1];
            faceData.ranges[2] = facesUVs[2];
            faceData.ranges[3] = facesUVs[3];
            faceData.material = new TextureRegion2(this.texture);
            // Depth testing is off so the quad never hides behind, or clips, other geometry.
            faceData.depthTest = false;
            (faceData.vector).setValues(0, 0, 1);
            (faceData.matrix).set(1.0f, 1.0f, 1.0f, 1.0f);
            final String name = "Background3D_";
            final MultiDescriptor descriptor = new MultiDescriptor(ResourceHelper.build(ResourceHelper.newBuilder(name)), faceData);
            // The entity's representation is then hidden; render draws its model directly with
            // arShader.
            this.backgroundComponent = ComponentEngine.createEntity(new ExternalModel3DData(descriptor));
            ((Representation3D) this.backgroundComponent.getComponent(StencilPass.stencilComponentId)).visible = false;
        }
    }

    /**
     * Follows the same order as the 3D case: the depth mask is off while drawing, and depth
     * testing is restored at the end.
     */
    public void render(BackgroundShaderPass renderState) {
        BackgroundShaderPass.Holder shaderKey = arShader;
        renderState.begin(baseShader);
        renderState.disableDepthMask();
        renderState.renderObject(((Representation3D) this.backgroundComponent.getComponent(StencilPass.stencilComponentId)).model, shaderKey);
        renderState.end();
        renderState.enableDepthTest();
    }
}
