/*
 * A holder that cannot be instantiated, with one static, mutable screen density setting that the
 * editor's touch code reads.
 */
package app.editor.assets;

import app.view.overlay.ScreenDensity;

import com.badlogic.gdx.Gdx;

/**
 * Settings of the 3D editor shared by its touch handling.
 */
public final class Assets {

    /**
     * Density class of the screen, whose click precision is the touch tolerance in pixels. Detected
     * when the class is first used; DENSITY_ERROR when no graphics backend runs yet.
     */
    public static ScreenDensity screenDensity =
            Gdx.graphics != null ? ScreenDensity.getDensityScreen() : ScreenDensity.DENSITY_ERROR;

    /**
     * Private, so the class only ever serves its static field.
     */
    private Assets() {
    }
}
