package app.render.shader4;

import app.assets.AssetLoader2;
import app.render.light.Light;
import app.render.model.node.NodeBase;
import app.render.scene2.Pointer;

/**
 * Option is the per-node setting type that setOption attaches to a NodeBase. GridKey, for example,
 * uses StencilSetting.
 */
public interface ShaderPass<Option> {
    void prepare();

    void resize(int width, int height);

    void setColorMask(boolean red, boolean green, boolean blue, boolean alpha);

    void dispose();

    void bind(AssetLoader2 loader);

    void unbind();

    void render();

    void update();

    void reset();

    void clearBuffers();

    void flush();

    void setOption(NodeBase node, Option option);

    void onRender();

    void draw(Pointer pointer, Light light);

    void addNode(Pointer pointer);

    void finish();
}
