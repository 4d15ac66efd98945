/*
 * Interpolates from points[0] to points[2] as degrees, and wraps through 360 when the gap is 180
 * or more so the tween turns the short way.
 */
package app.view.overlay;

import aurelienribon.tweenengine.TweenPath;

/** Interpolates angles in degrees along the shortest way around the circle. */
public class AngleTweenPath implements TweenPath {
  @Override
  public float compute(float t, float[] points, int pointsCnt) {
    if (Math.abs(points[2] - points[0]) < 180) {
      return (points[2] - points[0]) * t + points[0];
    } else {
      if (points[2] - points[0] > 0) {
        return (points[0] + 360 - (360 - (points[2] - points[0])) * t) % 360;
      } else {
        // Example: from 350 to 10 gives (20t + 350) % 360, which ends at 10 when t is 1.
        return ((points[2] - points[0] + 360) * t + points[0]) % 360;
      }
    }
  }
}
