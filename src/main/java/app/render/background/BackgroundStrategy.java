/*
 * Base for background strategies; holds baseShader, the shared overlay camera every strategy draws
 * through.
 */
package app.render.background;

import app.editor.factory.ScreenSize;
import shader.defaults.ShaderUtils;
import app.render.scene2.Pointer;

public abstract class BackgroundStrategy {

    public static final Pointer.OverlayCamera baseShader = ShaderUtils.instantiate(Pointer.OverlayCamera.class);

    public static abstract class BackgroundVariant extends BackgroundStrategy { }

    public static void setupProjection() {
        final ScreenSize screen = (ScreenSize) ShaderUtils.getCamera();
        baseShader.setOrthographic(false, screen.getWidth(), screen.getHeight());
        // Shifts the view by half the screen, centring it on the origin to match quads spanning
        // -w/2..w/2.
        baseShader.translate(-(screen.getWidth() / 2f), -(screen.getHeight() / 2f), 0);
        baseShader.update();
    }

}
