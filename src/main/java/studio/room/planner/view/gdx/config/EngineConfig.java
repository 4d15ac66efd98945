/*
 * Static switches with no instances. They start at 0 and false, so every debug path begins
 * switched off.
 */
package studio.room.planner.view.gdx.config;

/**
 * Debug switches of the 3D engine. debugFlags bit 2 creates the debug gizmo, bits 2 and 4 together
 * also route input to it; debugInput routes input to the selection manager first.
 */
public final class EngineConfig {

    public static int debugFlags;
    public static boolean debugInput;

    private EngineConfig() {
    }
}
