/*
 * Stores the trackball quality in the static EditorScreen.trackballQuality and also applies it to
 * the current trackball, when one exists.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.tween.ManipulatorController;
import app.tween.TrackballController;

public
class SetCurrentSceneCommand extends CmdBase {
  public TrackballController.Quality scene;

  public
  SetCurrentSceneCommand(final EditorScreen project) {
    super(project);
  }

  @Override
  public void run() {
    // Stored first, so the value is in place even when sceneView or its trackball is null at this
    // point.
    EditorScreen.trackballQuality = scene;
    final ManipulatorController sceneView = project.sceneView;
    if (sceneView != null) {
      final TrackballController trackball = sceneView.trackballManipulator;
      if (trackball != null) {
        trackball.setQuality(scene);
      }
    }
  }

  @Override
  public void rollback() {
  }
}
