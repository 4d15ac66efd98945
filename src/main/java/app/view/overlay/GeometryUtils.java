/*
 * Small static geometry and collection helpers: screen bounds, list filtering, float closeness,
 * vector checks and a set maximum. screenBounds is read from the camera once, when the class
 * loads.
 */
package app.view.overlay;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import app.editor.factory.ScreenSize;
import shader.defaults.ShaderUtils;
import gfx.math.vector3.Vector32;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Geometry helper functions. */
public final class GeometryUtils {
  public static Rectangle screenBounds;

  /** Scratch rectangle shared by callers that need one for a moment. */
  public static final Rectangle tmpRect = new Rectangle();

  static {
    new Vector3();
    // Spans from the origin to the camera's width and height, cast through ScreenSize; it is not
    // refreshed if the screen size changes later.
    screenBounds = new Rectangle(0, 0, ((ScreenSize) ShaderUtils.getCamera()).getWidth(),
        ((ScreenSize) ShaderUtils.getCamera()).getHeight());
  }

  /**
   * With stringContains true, checks whether any filter has any list element as a substring; for
   * example, filter "chair_01" and element "chair" match. Otherwise it needs an exact list entry.
   * Empty filters always give false.
   */
  public static boolean containsAny(ArrayList<String> list, List<String> filters,
      boolean stringContains) {
    if (filters.isEmpty()) {
      return false;
    }
    for (String filter : filters) {
      if (stringContains) {
        for (String s : list) {
          if (filter.contains(s)) {
            return true;
          }
        }
      } else {
        if (list.contains(filter)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isWithin(float x, float y, float thr) {
    return Math.abs(x - y) < thr;
  }

  /**
   * a degenerate 3D shape has one or more of its dimensions empty.
   *
   * @return true if its length/width/height is ever 0.
   */
  public static boolean isDegenerate(Vector32 vector) {
    // A null vector counts as not degenerate.
    return vector != null && (vector.x == 0 || vector.y == 0 || vector.z == 0);
  }

  /**
   * True only if none of the three components is NaN or infinite.
   */
  public static boolean isFinite(Vector32 v) {
    return !Float.isNaN(v.x) && !Float.isInfinite(v.x) && !Float.isNaN(v.y)
        && !Float.isInfinite(v.y) && !Float.isNaN(v.z) && !Float.isInfinite(v.z);
  }

  public static int maxValue(Set<Integer> integers) {
    // Starts at 0, so an empty set or one with only negatives, such as {-3, -1}, returns 0.
    int max = 0;
    for (int i : integers) {
      if (i > max) {
        max = i;
      }
    }
    return max;
  }
}
