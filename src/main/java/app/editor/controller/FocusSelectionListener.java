/*
 * On each touch, refreshes the AR state, then either repositions the scene's single placed piece
 * so a point derived from its world bounding box lands on the touch, with the given rotation and a
 * history entry, or translates everything to the touch. It finishes by calling
 * refreshTracking(false).
 */
package app.editor.controller;

import app.ar.camera.planes.ArStateController;
import app.comparator.OrientedBox;
import app.furniture.FurnitureObj;
import app.furniture.TouchableObj;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;

public final class FocusSelectionListener implements TouchableObj.TouchCallback {
  public final ArStateController controller;

  public FocusSelectionListener(ArStateController c) {
    this.controller = c;
  }

  @Override
  public final void onTouch(Vector32 touch, Quaternion2 discardRotation) {
    final ArStateController arState = controller;
    arState.updateState(true);

    final PlacementManager arScene = arState.getArScene();

    // Only a lone piece with no room moves directly; zero or several pieces, or a room, take the
    // translateAll path.
    final boolean shouldMoveThePiece = arScene.placedObjects.size == 1 && !arScene.hasRoom();

    if (shouldMoveThePiece) {
      final FurnitureObj piece = arScene.placedObjects.get(0);
      final OrientedBox box = piece.getWorldBoundingBox();
      final Vector32 touchPoint = box.getCorner();
      final Vector32 yAxis = box.getAxisY();
      final Vector32 correction = new Vector32(yAxis);
      // The anchor is the corner shifted back along the box's Y axis by half the origin's y; for
      // origin.y = 2, one axis length.
      correction.scale(.5f * box.getOrigin().y);
      touchPoint.subVector(correction);
      piece.setRotation(discardRotation, false);
      final Vector32 position = new Vector32(touch);
      position.subVector(touchPoint);
      piece.setPosition(position, true);
      arScene.recordHistory(arScene.placedObjects);
    } else {
      arScene.translateAll(touch);
    }
    arState.refreshTracking(false);
  }
}
