/*
 * Non-instantiable holder of one global mutable flag, false until some code sets it.
 */
package app.client.ui.workspace.main.modes.tools.overlay.state;

/** Whether an overlay tool covers the scene; the selection passes skip their outlines while it does. */
public final class OverlayState {
    public static boolean active;

    private OverlayState() {
    }
}
