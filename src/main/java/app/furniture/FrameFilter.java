package app.furniture;

import app.collections.filter.Filterable;
import app.scene.points.InfoPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/** Returns true if the object is of type {@link InfoPoint}. */
public final class FrameFilter implements Filterable.Matcher2 {
  /**
   * Shared stateless matcher instance.
   */
  public static final FrameFilter INSTANCE = new FrameFilter();

  @Override
  public final boolean matches(Object object) {
    // Non-BasicObj input throws ClassCastException at the cast instead of returning false.
    return (BasicObj) object instanceof InfoPoint;
  }
}
