/*
 * Declares the GL state switches a renderer exposes (depth mask, depth test, culling, stencil and
 * color mask) and two ways to begin a frame.
 */
package app.feature.canvas.image;

import app.render.light.Light;
import app.render.scene2.Pointer;

/**
 * GL state switches of a renderer and the start of its frame; Option is the renderer's per-node
 * setting type.
 */
public interface ImageRenderer<Option> {
    void enableDepthMask();
    void setStencilFunc(int ref, int mask);
    void setColorMask(boolean a, boolean b, boolean c, boolean d);
    void disableCull();
    void disableDepthTest();
    void enableStencilWrite();
    void disableStencil();
    void enableDepthTest();
    void enableCullBack();
    void disableDepthMask();
    void begin(Pointer camera, Light mainLight);
    /**
     * Begins a frame with a camera only, without a main light.
     */
    void begin(Pointer camera);
}
