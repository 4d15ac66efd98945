/*
 * Turns touch input into object picking. touchDown records the press and schedules a LongPressTask
 * for half a second later. touchDragged cancels the click once the finger leaves the
 * click-precision square, and touchUp or the task then calls pickAt. pickAt ray-tests the screen
 * point, clears the whole selection on a background hit, handles long presses on furniture with
 * markers, and offers the ticket to the registered listeners. The longPress, clickValid and
 * touchStarted flags are shared between the callbacks and the task, and they decide whether a
 * release still picks.
 */
package app.view.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import app.debug.DebugLog;
import app.assets.Assets;
import app.editor.controller.EditorScreen;
import app.editor.controller.PlacementManager;
import app.furniture.FurnitureObj;
import app.model2.ObjSettings;
import app.ui.poi.PoiViewConfig.PoiDisplayMode;
import app.ui.render.RenderModeManager;
import app.ui.render.RenderModeManager.RenderMode;
import app.visualization.selection.HandlerList;
import app.visualization.selection.HandlerList.InputHandler;
import app.visualization.selection.SelectionController;
import app.visualization.selection.SelectionSet;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;

// Processor for the Ray Picking Manager
public class TouchPicker implements InputProcessor, Disposable {

  /**
   * Square test, inclusive on both axes: with a precision of 10 and a press at (100,100), (110,95)
   * is near but (111,100) is not.
   */
  public static boolean isNear(float x, float y, Vector2 otherPosition) {
    return (Math.abs(x - otherPosition.x) <= Assets.settings.clicPrecision
        && Math.abs(y - otherPosition.y) <= Assets.settings.clicPrecision);
  }

  public final HandlerList selectionListeners;
  public final EditorScreen scene;
  public final RenderModeManager editor;
  public final LongPressTask longPressTask;
  public final Vector2 touchDownPosition = new Vector2();
  public boolean longPress;
  public boolean touchStarted;
  // When a shortClick (lifting fingers very near from one point, the one used for touchDown)
  // is detected,
  // we set valid this boolean for pick to happen when detecting touchUp afterwards.
  public boolean clickValid = true;

  public TouchPicker(RenderModeManager inputManager, EditorScreen mainScene) {
    this.editor = inputManager;
    scene = mainScene;
    this.selectionListeners = new HandlerList();
    // The task keeps a reference to this picker so it can set its flags and call pickAt.
    longPressTask = new LongPressTask(this);
  }

  public void addSelectionListener(InputHandler handler) {
    this.selectionListeners.handlers.add(handler);
  }

  /**
   * touchDown picks at once when this is true, and touchUp picks only when it is false, so a
   * single tap picks once.
   */
  public final boolean isPickingAllowed() {
    return scene.scene.itemManager.selection.items.size == 0
        && editor.mode != RenderMode.RENDER_MODE_VIEWER;
  }

  public void pickAt(int screenX, int screenY) {
    /* Perform a ray test */
    Referencer.Ticket ticket = Referencer.getInstance().pickObj(screenX, screenY, true);
    Referencer.Ticket.TicketEntry entry = ticket.object();

    final PlacementManager placement = scene.scene;

    // Background hit: every item is deselected in every group, the list is emptied and the ids are
    // reset to the single entry -1.
    if (entry == null) { // selection == null <=> clic in the background
      // Clean Selection
      // (deselect all items, now)
      final SelectionController itemSelection = placement.itemManager;

      final SelectionSet selection = itemSelection.selection;
      for (final FurnitureObj item : selection.items) {
        for (final SelectionGroup selectionGroup : SelectionGroup.values()) {
          item.deselect(selectionGroup);
        }
      }
      selection.items.clear();
      // The clear and the add happen as one step for any code that also locks on selection.
      synchronized (selection) {
        selection.ids.clear();
        selection.ids.add(-1L);
      }
      itemSelection.updateSnapshot();
      scene.selectObject(-1, -1, false, false, null);
      scene.selectionManager.selectPoisOfGroup(-1, -1, false, true);
    } else {

      BasicObj object = entry.getIntersectedObj();
      // Only the direct parent is checked, but the root parent is the one cast and used.
      if (object.getParent() instanceof FurnitureObj) {
        FurnitureObj furniture = (FurnitureObj) object.getRootParent();
        ObjSettings config = furniture.config;

        // A long press on an item with markers turns on the edit recorder, locks the item and
        // enables multi-select, but only when POIs are shown. The flag is consumed either way.
        if (longPress && config.hasMarkers) {
          if (config.labelStyle.poiMode != PoiDisplayMode.NO_UI && furniture.hasVisiblePoi()) {
            this.scene.scene.shadowCache.enabled = true;
            furniture.locked = true;
            scene.setMultiSelect(true);
          }
          longPress = false;
        } else {
          final DebugLog debugLog = EditorScreen.LOG;
        }
      }
    }
    // Notify listeners
    for (InputHandler listener : this.selectionListeners.handlers) {
      if (listener.enabled && listener.handle(SelectionGroup.SELECTION_GROUP_1, ticket)) {
        break;
      }
    }
  }

  @Override
  public boolean keyDown(int keycode) {
    return false;
  }

  @Override
  public boolean keyUp(int keycode) {
    return false;
  }

  @Override
  public boolean keyTyped(char character) {
    return false;
  }

  /**
   * The pending long press is cancelled first, so a release before half a second never triggers
   * it. Returns true only when it picked, which consumes the event.
   */
  @Override
  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    this.longPressTask.cancel();

    if (clickValid && this.touchStarted && pointer == 0 && button == Input.Buttons.LEFT) {
      if (isNear(screenX, screenY, this.touchDownPosition)) {
        if (!isPickingAllowed()) {
          pickAt(screenX, screenY);
          return true;
        }
      }
    }
    return false;
  }

  /** A touch the system cancels ends like a release. */
  @Override
  public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
    return touchUp(screenX, screenY, pointer, button);
  }

  /**
   * Each new primary press resets clickValid and longPress; a second pointer cancels the long
   * press instead.
   */
  @Override
  public boolean touchDown(int screenX, int screenY, int pointer, int button) {
    if (pointer == 0 && button == Input.Buttons.LEFT) {
      clickValid = true;
      longPress = false;
      touchDownPosition.set(screenX, screenY);
      touchStarted = true;
      this.longPressTask.pressX = screenX;
      this.longPressTask.pressY = screenY;
      if (!this.longPressTask.isScheduled()) {
        Timer.schedule(this.longPressTask, .5f);
      }

      // Ray picking right on touch down when allowed
      if (isPickingAllowed()) {
        pickAt(screenX, screenY);
        // Stops the matching touchUp from picking a second time.
        clickValid = false;
      }
    }
    if (pointer == 1) {
      this.longPressTask.cancel();
    }
    // Do not disturb other listeners
    return false;
  }

  @Override
  public boolean touchDragged(int screenX, int screenY, int pointer) {
    // Once the drag leaves the square, the click and long press are abandoned until the next
    // touchDown.
    if (this.touchStarted && pointer == 0) {
      if (!isNear(screenX, screenY, this.touchDownPosition)) {
        this.touchStarted = false;
        this.longPressTask.cancel();
        longPress = false;
      }
    }
    // Do not disturb other listeners
    return false;
  }

  @Override
  public boolean mouseMoved(int screenX, int screenY) {
    return false;
  }

  @Override
  public boolean scrolled(float amountX, float amountY) {
    return false;
  }

  @Override
  public void dispose() {
    this.selectionListeners.handlers.clear();
  }



  /**
   * Timer task run half a second after a press.
   */
  public static class LongPressTask extends Timer.Task {
    public final TouchPicker owner;

    public int pressX;
    public int pressY;

    public LongPressTask(TouchPicker owner) {
      this.owner = owner;
    }

    @Override
    public void run() {
      // Fires only while the first pointer is still down and no second one is.
      if (Gdx.input.isTouched(0) && !Gdx.input.isTouched(1)) {
        // Set before pickAt so its long-press branch sees the flag; clickValid is then cleared so
        // the release does not pick again.
        owner.longPress = true;
        owner.pickAt(pressX, pressY);
        owner.clickValid = false;
      }
    }
  }
}
