/*
 * Places the trackball camera after a load. When a scene view exists, run may first reapply
 * visibility and then pulses the points of interest. If the view is enabled and has an animator,
 * run fits the camera to the scene's bounding box. When reverse is set or the box is not rotated,
 * the camera is posed at once from the default angle and heading. Otherwise it starts from a fixed
 * steep pitch, and a parallel timeline of four tweens runs on the animator's tween manager.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.tween.CameraManager;
import app.tween.ManipulatorController;
import app.tween.ObjectTweenAccessor;
import app.tween.TrackballController;
import app.tween.TweenController;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import app.comparator.OrientedBox;
import gfx.math.vector3.Vector32;

/**
 * Animates the camera after loading.
 */
public class AnimateLoadCommand extends Command {

  /**
   * When true, the tween time becomes zero, which sends run down the immediate-pose branch
   * whatever the box's rotation.
   */
  public boolean reverse;

  /**
   * When true, run first reapplies scene visibility for the current render mode.
   */
  public boolean resetView;

  /**
   * Instantiates a new animate load command.
   *
   * @param c the editor screen
   */
  public AnimateLoadCommand(EditorScreen c) {
    super(c);
    label = "CmdAnimateLoad";
  }

  @Override
  public void run() {
    EditorScreen screenController = project;
    ManipulatorController sceneView = screenController.sceneView;
    // Without a scene view nothing happens, not even the POI pulse.
    if (sceneView != null) {
      if (resetView) {
        screenController.scene.applyVisibility(screenController.renderState.mode);
      }

      screenController.selectionManager.pulsePois();
      ManipulatorController view = screenController.sceneView;
      boolean reverse = this.reverse;
      if (view.enabled) {
        TrackballController controller = view.trackballManipulator;
        // Duration handed to every tween. A value of 0 also selects the immediate branch below.
        float time = 4.0f;
        if (reverse) time = 0.0f;
        TweenController animator = controller.animator;
        // Without an animator the camera is left as it is, but the visibility and the POI pulse
        // have already been applied.
        if (animator != null) {
          CameraManager camera = animator.scene;
          TweenController.TweenParams params = camera.defaultState;
          // setup
          OrientedBox box = camera.sceneProvider.computeBoundingBox();
          // The bounds are handed to the camera before the target is read from it.
          camera.applyBounds(box);
          // Scratch position, built from a unit Z vector by two rotations, then scaled and offset.
          Vector32 tempPosition = new Vector32(0.0f);
          animator.host.target = camera.getTargetPosition(null);
          float pitch;

          if (time == 0.0f || !box.isRotated()) {
            // The position is the unit Z vector tilted about X by minAngle and swung about Y by
            // amplitude. Normalizing after each rotation keeps it at unit length, so scaling by
            // currentDistance puts it exactly that far from the target.
            tempPosition.setValues(0.0f, 0.0f, 1.0f);
            tempPosition.rotateAround(Vector32.X, params.minAngle);
            tempPosition.normalize();
            tempPosition.rotateAround(Vector32.Y, params.amplitude);
            tempPosition.normalize();
            tempPosition.scale(camera.currentDistance);
            tempPosition.addVector(animator.host.target);
            TrackballController trackball = animator.host;
            Vector32 target = trackball.target;
            // The look direction is the target minus the position, normalized, so the camera faces
            // the target.
            Vector32 direction = new Vector32(target);
            direction.subVector(tempPosition);
            direction.normalize();
            trackball.applyPose(tempPosition, direction, camera.upDirection);
          } else {
            // The start pitch depends on the default angle. For example, minAngle -20 starts the
            // animation at -60, while minAngle -70 starts it at -30.
            if (params.minAngle > -60.0f) {
              pitch = -60;
            }
            else {
              pitch = -30;
            }
            // animation
            tempPosition.setValues(0.0f, 0.0f, 1.0f);
            tempPosition.rotateAround(Vector32.X, pitch);
            tempPosition.normalize();
            tempPosition.rotateAround(Vector32.Y, params.amplitude);
            tempPosition.normalize();
            tempPosition.scale(camera.currentDistance);
            // In this branch the position is moved by the host target, as in the immediate branch.
            tempPosition.addVector(animator.host.target);
            TrackballController trackball = animator.host;
            Vector32 target = trackball.target;
            Vector32 direction = new Vector32(target);
            direction.subVector(tempPosition);
            direction.normalize();
            trackball.applyPose(tempPosition, direction, camera.upDirection);
            TrackballController host = animator.host;
            host.target = host.target;
            // This is a static field, so it is shared by every use of the accessor and is replaced
            // on each animated load.
            ObjectTweenAccessor.rotationTarget = animator.host.target;
            // The tweens all run at once on the same host and over the same time.
            Timeline timeLine = Timeline.createParallel();
            Tween heading = Tween.to(animator.host, 6, time);
            // The target is the heading the pose already has plus 360 degrees, so this tween makes
            // one full turn.
            heading.target(ObjectTweenAccessor.getHeadingDegrees(tempPosition) + 360.0f);
            timeLine.push(heading);
            Tween azimuth = Tween.to(animator.host, 2, time);
            azimuth.target(params.minAngle);
            timeLine.push(azimuth);
            Tween distance = Tween.to(animator.host, 7, time);
            distance.target(camera.currentDistance);
            timeLine.push(distance);
            Tween animationTarget = Tween.to(animator.host, 4, time);
            Vector32 rotTarget = animator.host.target;
            // The target's coordinates are passed as numbers, so this tween aims at where the
            // target is at this moment.
            animationTarget.target(rotTarget.x, rotTarget.y, rotTarget.z);
            timeLine.push(animationTarget);
            // The callback triggers and the callback are set before the timeline is started on the
            // animator's tween manager.
            timeLine.setCallbackTriggers(9);
            TweenController.TweenEventCallback tweenCallBack = animator.new TweenEventCallback();
            timeLine.setCallback(tweenCallBack);
            timeLine.start(animator.tweenManager);
          }
        }
      }
    }
  }

  @Override
  public void rollback() {}
}
