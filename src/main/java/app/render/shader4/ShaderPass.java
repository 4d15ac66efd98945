package app.render.shader4;

import app.assets.AssetLoader2.SyncLoader;
import app.render.light.Light;
import app.render.model.node.NodeBase;
import app.render.scene2.Pointer;

/**
 * Option is the per-node setting type that renderObject attaches to a NodeBase. SceneShaderPass, for example,
 * uses StencilSetting.
 */
public interface ShaderPass<Option> {
    void enableDepthMask();

    void setStencilFunc(int ref, int mask);

    void setColorMask(boolean red, boolean green, boolean blue, boolean alpha);

    void dispose();

    void setup(SyncLoader loader);

    void disableCull();

    void disableDepthTest();

    void enableStencilWrite();

    void disableStencil();

    void enableDepthTest();

    void enableCullBack();

    void renderObject(NodeBase node, Object option);

    void disableDepthMask();

    void begin(Pointer pointer, Light light);

    void begin(Pointer pointer);

    void end();
}
