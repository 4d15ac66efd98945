package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.tween.ManipulatorController;
import app.tween.TrackballController;

/**
 * Command to configure the view rotation clamping angle.
 */
public class CameraAngleCommand extends Command {

  /** The horizontal angle. */
  public float horizontalAngle;

  /** The vertical angle. */
  public float verticalAngle;

  /**
   * Instantiates a new camera angle command.
   *
   * @param c the editor screen
   */
  public CameraAngleCommand(EditorScreen c) {
    super(c);
  }

  @Override
  public void run() {
    // The fields are named as zoom limits but receive the two angles: the horizontal angle becomes
    // minZoom and the vertical angle becomes maxZoom.
    ManipulatorController sceneView = project.sceneView;
    float minZoom = horizontalAngle;
    float maxZoom = verticalAngle;
    if (sceneView != null) {
      sceneView.minZoom = minZoom;
      sceneView.maxZoom = maxZoom;
      TrackballController trackball = sceneView.trackballManipulator;
      if (trackball != null) {
        // For example, a verticalAngle of 2 gives a speed of 2.88; a verticalAngle of zero divides
        // by zero in float and gives Infinity.
        trackball.animator.maxAngle = 5.76f / maxZoom;
        trackball.idleThreshold = minZoom;
        // Restarts the idle timer so the new threshold is counted from now.
        trackball.idleTimer.reset();
      }
    }
  }

  @Override
  public void rollback() {}
}
