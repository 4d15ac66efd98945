/*
 * Handles the shade button: the first press switches to SHADE mode and asks the editor to focus
 * the first child. Releasing keeps SHADE mode, so the button stays checked until another button
 * changes the mode.
 */
package app.editor.toolbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class ShadeListener extends InputListener {
  public final AccessoryMenu menu;

  public ShadeListener(AccessoryMenu menu) {
    this.menu = menu;
  }

  @Override
  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
    if (pointer != 0) {
      return false;
    }
    // Repeated presses in SHADE mode do not focus the child again.
    if (this.menu.mode != AccessoryMenu.Mode.SHADE) {
      this.menu.setMode(AccessoryMenu.Mode.SHADE);
      menu.editor.focusFirstChild(true);
    }
    return true;
  }

  @Override
  public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
    if (pointer == 0) {
      menu.setMode(AccessoryMenu.Mode.SHADE);
      return;
    }
    event.cancel();
  }
}
