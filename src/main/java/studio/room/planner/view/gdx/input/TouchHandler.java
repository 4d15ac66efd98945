/*
 * A holder with public fields only. screen and hud are assigned from outside. An Event's position
 * is final, so it is changed in place rather than replaced.
 */
package studio.room.planner.view.gdx.input;

import app.editor.controller.EditorScreen;
import gfx.math.vector3.Vector32;

/**
 * Touch handling shared with the editor screen, which registers itself and its HUD here.
 */
public class TouchHandler {

    /**
     * A drag of an object: where it is, and whether the placement marker shows under it.
     */
    public static class Event {
        public final Vector32 position = new Vector32();
        public boolean showMarker;
    }

    public EditorScreen screen;
    /** HUD overlay of the screen, null when the screen has none. */
    public HudView hud;
}
