package app.ui.render;

import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/** Holds the current render mode and the listeners of its changes. */
public class RenderModeManager implements Disposable {
  /**
   * ┌─────────────────┬────────────┬──────────────────────┬─────────┐
   * │      Mode       │ is2DEditor │ hasBackgroundCapture │  isAR   │
   * ├─────────────────┼────────────┼──────────────────────┼─────────┤
   * │ VIEWER          │   false    │        false         │  false  │
   * │ AR              │   false    │        false         │  true   │
   * │ FREEZE          │   false    │        true          │  false  │
   * │ WHITE PAGE V    │   false    │        true          │  false  │
   * │ EDITOR          │   true     │        false         │  false  │
   * │ LINE EDITOR     │   true     │        false         │  false  │
   * │ WHITE PAGE E    │   true     │        false         │  false  │
   * │ Y UP EDITION    │   false    │        true          │  false  │
   * │ CORNER POINTER  │   false    │        false         │  true   │
   * └─────────────────┴────────────┴──────────────────────┴─────────┘
   */
  public enum RenderMode {
    /**
     * Arguments are in the order is2DEditor, hasBackgroundCapture, isAR; the table above lists the
     * last two columns swapped relative to this order.
     */
    RENDER_MODE_VIEWER                (false,  false, false),
    RENDER_MODE_AR                    (false,  false, true),
    RENDER_MODE_FREEZE                (false,  true,  false),
    RENDER_MODE_WHITE_PAGE_VIEWER     (false,  true,  false),
    RENDER_MODE_EDITOR                (true,   false, false),
    RENDER_MODE_LINE_EDITOR           (true,   false, false),
    RENDER_MODE_WHITE_PAGE_EDITOR     (true,   false, false),
    RENDER_MODE_Y_UP_EDITION          (false,  true,  false),
    RENDER_MODE_CORNER_POINTER        (false,  false, true);
    /**
     * Fields are declared in a different order from the constructor arguments; assignment is by
     * name, so the order here does not matter.
     */
    private final boolean hasBackgroundCapture, is2DEditor;
    public final boolean isAR;

    RenderMode(boolean is2DEditor, boolean hasBackgroundCapture, boolean implyAR) {
      this.is2DEditor = is2DEditor;
      this.hasBackgroundCapture = hasBackgroundCapture;
      this.isAR = implyAR;
    }

    public final boolean hasBackgroundCapture() {
      return hasBackgroundCapture;
    }

    public final boolean is2DEditor() {
      return is2DEditor;
    }
  }

  public final ArrayList<RenderModeListener> listeners;
  /**
   * Public and reassignable directly; the manager shown never notifies listeners itself.
   */
  public RenderMode mode;

  public RenderModeManager(RenderMode mode) {
    this.mode = mode;
    this.listeners = new ArrayList<>();
  }

  /**
   * Null and already-registered listeners are ignored, so each listener is held at most once.
   */
  public void addListener(RenderModeListener listener) {
    if (listener == null || listeners.contains(listener)) {
      return;
    }
    listeners.add(listener);
  }

  @Override
  public void dispose() {
    // Only drops the listeners; the current mode is kept.
    listeners.clear();
  }
}
