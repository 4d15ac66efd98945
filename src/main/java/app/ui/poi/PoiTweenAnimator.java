package app.ui.poi;

import app.render.scene2.Pointer;
import app.physics.geometry.Ray2;
import app.scene.points.ConfigPoint;
import app.scene.points.PoiObj;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import gfx.math.vector3.Vector32;

/**
 * Holds one shared tween manager; every timeline started here is run by it, so it must be updated
 * each frame for any fade to progress.
 */
public class PoiTweenAnimator {

  public final TweenManager tweenManager;
  public int frameCount;
  public final Ray2 pendingCount = new Ray2();

  public PoiTweenAnimator() {
    tweenManager = new TweenManager();
  }

  /** Animate shading of all cursors. */
  public void animateShading(
      Pointer pointer, Iterable<? extends PoiObj> markers) {

    // Set tween on every POI cursor
    final Timeline timeline = Timeline.createParallel();
    for (PoiObj poi : markers) {
      // Each POI gets a half-second tween of its type 0 value towards the alpha chosen below.
      final Tween tween = Tween.to(poi, 0, 0.5f);

      // Fully visible by default; POIs in focus mode always keep 1.
      float alpha = 1.0f;
      if (poi.mode != PoiController.PoiState.POI_FOCUS) {
        if (FeatureFlags.depthFade) {
          // Cast a ray from the pointer towards the POI and check what it hits first.
          final Vector32 pointerPosition = pointer.getPosition();
          // Direction from the pointer to the POI, normalized so the ray length equals world
          // distance.
          final Vector32 directionToMarker = new Vector32(poi.getWorldPosition());
          directionToMarker.subVector(pointerPosition);
          directionToMarker.normalize();
          pendingCount.origin.setVector(pointerPosition);
          pendingCount.direction.setVector(directionToMarker);
          pendingCount.direction.normalize();
          // Ten units are subtracted so an object hit right at the POI's own surface does not
          // count as hiding it.
          final float distanceToMarker =
              pendingCount.origin.distanceTo(poi.getWorldPosition()) - 10;
          final Ray2.Length intersections = poi.getRootParent().intersect(pendingCount);
          // Visible only when nothing is hit or the POI is closer than the first hit; even then an
          // unknown screen position hides it.
          if (!intersections.isValid() || distanceToMarker < intersections.value) {
            if (!(poi.screenPosition.len2() > 0)) {
              // Position is not known yet.
              // Do not display the POI.
              alpha = 0.001f;
            }
          } else {
            // The object is hit before the POI.
            // Do not display this one.
            alpha = 0.001f;
          }
        } else if (poi instanceof ConfigPoint) {
          // Only display selectable POI.
          if (!((ConfigPoint)poi).isSelectable2()) {
            alpha = 0.001f;
          }
        }
      }
      tween.target(alpha);

      // Tweens are added with push, so all POIs fade together within one timeline.
      timeline.push(tween);
    }
    timeline.start(tweenManager);
  }

  /** Fade out all POIs. */
  public void fadeOutAll(Iterable<? extends PoiObj> pois) {
    // first set tween on every POI cursor
    final Timeline timeline = Timeline.createParallel();
    for (final PoiObj poi : pois) {
      final Tween tween = Tween.to(poi, 0, 0.5f);
      // Fades every POI to zero over half a second, whatever its mode.
      tween.target(0);
      timeline.push(tween);
    }
    timeline.start(tweenManager);
  }
}
