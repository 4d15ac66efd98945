/*
 * Callbacks for render-mode changes, each given the previous and new RenderMode;
 * onModeChangedWithContext also receives a Callback.
 */
package app.ui.render;

import app.ui.render.RenderModeManager.RenderMode;
import ar.evtelin.Callback;

/** Interface to use when listening to {@link RenderModeManager} */
public interface RenderModeListener {

  void onModeChanged(RenderMode previousMode, RenderMode newMode);

  void onModeChangedWithContext(RenderMode previousMode, RenderMode newMode, Callback callback);

  void onModeEntered(RenderMode previousMode, RenderMode newMode);
}
