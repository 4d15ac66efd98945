/*
 * Handles the rotate button: each press with the first pointer turns the selected object a quarter
 * turn and publishes the new pose. The pivot is the corner of the object's shadable box after the
 * box is rotated by the object's current rotation and moved to its position. Floor items turn
 * about Y and wall items about Z; any other orientation is not rotated, but the rest of the steps
 * still run. The button is checked while pressed and unchecked on release, and the menu's mode is
 * left unchanged.
 */
package app.editor.toolbar;

import app.tween.CameraManager;
import app.editor.controller.PlacementManager;
import app.comparator.OrientedBox;
import gfx.math.vector3.Vector32;
import app.rx.BehaviorSubject;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import java.util.HashMap;

public class RotateListener extends InputListener {
  public final AccessoryMenu menu;

  public RotateListener(AccessoryMenu menu) {
    this.menu = menu;
  }

  @Override
  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
    if (pointer != 0) {
      return false;
    }
    if (menu.editor.selectedObj != null) {
      // Quarter turn around the corner of the rotated shadable box, on an axis depending on the orientation
      switch (menu.editor.selectedObj.getRootParent().orientation) {
        case floor:
        case floor_and_wall: {
          OrientedBox box = menu.editor.selectedObj.computeShadableBox();
          box.applyRotation(menu.editor.selectedObj.getRotation());
          Vector32 pivot = box.getCorner();
          // The corner starts relative to the object; adding the position turns it into a scene
          // point for rotateAround.
          pivot.addVector(menu.editor.selectedObj.getPosition());
          menu.editor.selectedObj.rotateAround(Vector32.Y, 90, pivot);
          break;
        }
        case wall: {
          OrientedBox box = menu.editor.selectedObj.computeShadableBox();
          box.applyRotation(menu.editor.selectedObj.getRotation());
          Vector32 pivot = box.getCorner();
          pivot.addVector(menu.editor.selectedObj.getPosition());
          menu.editor.selectedObj.rotateAround(Vector32.Z, 90, pivot);
          break;
        }
      }

      // Refreshed after the turn, so visibility and selection reflect the new orientation.
      menu.editor.updateAccessoryVisibility(menu.editor.selectedObj.getRootParent());
      menu.editor.refreshSelection(false);
      // The snapshot holds only this object's pose, keyed by its id, together with its root
      // parent's id.
      HashMap<Long, Model3D.Pose> editedMap = new HashMap<>();
      editedMap.put(
          menu.editor.selectedObj.id,
          new Model3D.Pose(
              menu.editor.selectedObj.getPosition(), menu.editor.selectedObj.getRotation()));
      BehaviorSubject<PlacementManager.Snapshot> snapshots = menu.editor.view.history;
      PlacementManager.Snapshot snapshot =
          new PlacementManager.Snapshot(
              editedMap, menu.editor.selectedObj.getRootParent().id);
      // The subject's value and hasValue are written before emit, so any later read of history
      // sees this snapshot.
      snapshots.value = snapshot;
      snapshots.hasValue = true;
      snapshots.emit(snapshot);
      CameraManager cameraManager = menu.editor.screen.cameraManager;
      // The rotation can change the scene's extent, so camera limits are taken from a freshly
      // computed bounding box.
      cameraManager.applyBounds(cameraManager.sceneProvider.computeBoundingBox());
    }

    menu.rotateButton.setChecked(true);
    return true;
  }

  @Override
  public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
    if (pointer == 0) {
      menu.rotateButton.setChecked(false);
      return;
    }
    event.cancel();
  }
}
