/*
 * Resets a scene that holds a single object and no room. The object goes back to the origin with
 * identity rotation, the change is recorded in history, and the camera bounds are fitted to its
 * world bounding box. After that, the AR controller is refreshed, and the gesture controller too
 * when nothing is selected or pending replacement. The scene view's highlight follows
 * resetPosition in every case.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.editor.controller.PlacementManager;
import app.furniture.FurnitureObj;
import app.graphics.math.Quaternion2;
import app.tween.CameraManager;
import com.badlogic.gdx.Gdx;
import util.text.ResourceHelper;

public class CmdResetCamera extends CmdBase {

	public boolean resetPosition;

	public CmdResetCamera(EditorScreen p) {
		super(p);
		label = "CmdResetCamera";
		rollbackOnError = false;
	}

	@Override
	public void run() {
		PlacementManager sceneProvider;

		if (project.scene.hasSingleObject()) {
			sceneProvider = project.scene;
			// The outer check is repeated together with hasRoom, so a scene with a room still gets
			// the refreshes below, but its object is not moved.
			if (sceneProvider.hasSingleObject() && !sceneProvider.hasRoom()) {
				FurnitureObj root = sceneProvider.placedObjects.get(0);
				root.setPosition(0, 0, 0, false);
				root.setRotation(new Quaternion2(), false);
				sceneProvider.recordHistory(sceneProvider.placedObjects);
				// The cast needs the scene's host to be a CameraManager; otherwise it throws after
				// the object has already been moved.
				final CameraManager cameraControl = (CameraManager) sceneProvider.host;
				cameraControl.applyBounds(cameraControl.sceneProvider.placedObjects.get(0).getWorldBoundingBox());
				if (sceneProvider.needsRepositioning() && sceneProvider.cursor.getVisibility()) {
					sceneProvider.cursor.setObject(root);
					sceneProvider.cursor.show();
				}
			}

			project.arController.refresh(true, project.scene.placedObjects);

			if (!project.selectionManager.hasSelection() && !project.selectionManager.isPendingReplace()) {
				project.gestureController.refresh();
			}

		}

		if (project.sceneView != null) {
			project.sceneView.setHighlight(resetPosition);
		} else
			Gdx.app.error("CmdResetCamera Error", "no camera manipulator");
	}

	@Override
	public void rollback() {
	}

	@Override
	public String toString() {
		return ResourceHelper.appendTo(new StringBuilder(50), super.toString(), " []");
	}
}
