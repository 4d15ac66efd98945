package app.furniture;

import app.collections.filter.Filterable;
import app.scene.points.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/** Returns true if the object is a {@link ConfigPoint}, and its parent isn't locked. */
public final class UnlockedPanelFilter implements Filterable.Matcher2 {
  /**
   * Shared stateless matcher instance.
   */
  public static final UnlockedPanelFilter INSTANCE = new UnlockedPanelFilter();

  @Override
  public final boolean matches(Object object) {
    // The ConfigPoint check runs first, so the second cast and the parent lookup only happen for
    // config points.
    return (BasicObj) object instanceof ConfigPoint && !((ConfigPoint) object).getParent().config.locked;
  }
}
