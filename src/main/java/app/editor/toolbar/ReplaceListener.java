/*
 * Handles the replace button: the first press switches to REPLACE mode and asks the editor to
 * focus the current POI. Unlike delete, releasing the button keeps REPLACE mode, so the button
 * stays checked.
 */
package app.editor.toolbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class ReplaceListener extends InputListener {
  public final AccessoryMenu menu;

  public ReplaceListener(AccessoryMenu menu) {
    this.menu = menu;
  }

  @Override
  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
    if (pointer != 0) {
      return false;
    }
    // Focusing happens only when entering the mode, not on repeated presses.
    if (this.menu.mode != AccessoryMenu.Mode.REPLACE) {
      this.menu.setMode(AccessoryMenu.Mode.REPLACE);
      menu.editor.focusCurrentPoi(true);
    }
    return true;
  }

  @Override
  public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
    if (pointer == 0) {
      menu.setMode(AccessoryMenu.Mode.REPLACE);
      return;
    }
    event.cancel();
  }
}
