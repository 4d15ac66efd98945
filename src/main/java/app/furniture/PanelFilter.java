package app.furniture;

import app.collections.filter.Filterable;
import app.scene.points.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/** Returns true if the object is of type {@link ConfigPoint}. */
public final class PanelFilter implements Filterable.Matcher2 {
  /**
   * Shared stateless matcher, so callers can reuse this one instance instead of allocating.
   */
  public static final PanelFilter INSTANCE = new PanelFilter();

  @Override
  public final boolean matches(Object object) {
    // The cast to BasicObj throws ClassCastException for any non-BasicObj input rather than
    // returning false.
    return (BasicObj) object instanceof ConfigPoint;
  }
}
