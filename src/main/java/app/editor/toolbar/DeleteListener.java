/*
 * Handles the delete button: pressing with the first pointer switches the menu to DELETE mode and,
 * if an object is selected, records a delete selection event and clears the floating label and
 * focused entry. When the selected object's parent is exactly a GroupObj with delete shadow state,
 * the parent's flag stays set only if the object has no other group sibling that is still present.
 * Releasing the first pointer puts the menu back in FREE mode, so delete mode lasts only as long
 * as the press.
 */
package app.editor.toolbar;

import app.visualization.selection.EditRecorder;
import app.furniture.GroupObj;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

public class DeleteListener extends InputListener {
  public final AccessoryMenu menu;

  public DeleteListener(AccessoryMenu menu) {
    this.menu = menu;
  }

  @Override
  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
    // Only the first pointer is handled; returning false leaves other touches to other listeners.
    if (pointer != 0) {
      return false;
    }
    // A press while already in DELETE mode does nothing further and does not send a second event.
    if (this.menu.mode != AccessoryMenu.Mode.DELETE) {
      this.menu.setMode(AccessoryMenu.Mode.DELETE);
      if (menu.editor.selectedObj != null) {
        // Sending selection event before actually modifying the selection
        menu.editor.sendSelectionEvent(EditRecorder.ChangeType.DELETE);
        menu.editor.hideFloatingLabel();
        menu.editor.setFocusedPoiEntry(null);
        // Matches the exact GroupObj class, so subclasses of GroupObj are not treated this way.
        if (menu.editor.selectedObj.getParent() != null
            && menu.editor.selectedObj.getParent().getClass() == GroupObj.class
            && menu.editor.selectedObj.getParent().shadowState.hasDelete) {
          ((GroupObj) menu.editor.selectedObj.getParent()).flag = true;
          // Any other child GroupObj not marked removed counts; the selected object itself is
          // skipped.
          boolean hasRemainingSibling = false;
          for (BasicObj ch : menu.editor.selectedObj.getParent().getComposedChildren()) {
            if (ch instanceof GroupObj && ch != menu.editor.selectedObj && !((GroupObj) ch).removed) {
              hasRemainingSibling = true;
              break;
            }
          }
          if (hasRemainingSibling) {
            ((GroupObj) menu.editor.selectedObj.getParent()).clearFlag();
          }
        }
      }
    }
    return true;
  }

  @Override
  public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
    if (pointer == 0) {
      menu.setMode(AccessoryMenu.Mode.FREE);
      return;
    }
    event.cancel();
  }
}
