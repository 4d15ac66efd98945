package app.furniture;

import app.collections.InnerArray;
import app.graphics.math.Color2;
import app.scene.points.PoiObj;
import app.ui.poi.PoiController;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

/**
 * Composed object that hides highlighted points of interest and restores their earlier mode.
 */
public class HighlightObj extends ComposedObj {
  public PoiController highlightSet;
  public static final Color2 HIGHLIGHT_COLOR = new Color2(0.094f, 0.925f, 0.847f, 0.8f);

	private static final Color2 PANEL_SELECTED_COLOR = new Color2(0.945f, 0.211f, 0.196f, 0.8f);
	private static final Color2 PANEL_ADDED_COLOR = new Color2(0.313F, 0.807F, 0.109F, 0.8f);

  public HighlightObj(final FurnitureObj obj, final InnerArray<FurnitureObj> objects) {
    // The constructor arguments are not used; the object starts hidden.
    super(null);
    this.hide();
  }

  @Override
  public void hide() {
    super.hide();
    // Each displayed POI is reset (its running scale tweens stop, so none shows it again), hidden,
    // and put back to its previous mode.
    if (this.highlightSet != null) {
			for (int i = 0; i < this.highlightSet.displayedPois.size; ++i) {
				final PoiObj poi = this.highlightSet.displayedPois.get(i);
				this.highlightSet.frameState.tweenManager.killTarget(poi);
				poi.hide();
				poi.setMode(poi.previousMode);
			}
    }
  }
}
