/*
 * Reports the current window size from Gdx.graphics, never below 1, so dividing by it cannot
 * divide by zero.
 */
package app.editor.factory;

import app.feature.Marker;

import com.badlogic.gdx.Gdx;

public class ScreenSize implements Marker {
    public float getHeight() {
        return Math.max(Gdx.graphics.getHeight(), 1.0F);
    }

    public float getWidth() {
        return Math.max(Gdx.graphics.getWidth(), 1.0F);
    }
}
