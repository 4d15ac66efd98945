package app.ui.poi;

public class PoiViewConfig {

  public PoiDisplayMode poiMode;
  public ToolbarLayout toolbarLayout;
  public boolean isCompact;

  /**
   * Every layout except NO_TOOLBAR counts as having a toolbar.
   */
  public boolean hasToolbar() {
    return toolbarLayout != ToolbarLayout.NO_TOOLBAR;
  }

  /**
   * Construct a NOT compact PoiViewConfig with the given {@link PoiDisplayMode}
   * and {@link ToolbarLayout}.
   */
  public PoiViewConfig(
      PoiDisplayMode poiDisplayMode, ToolbarLayout toolbarLayout) {
    // The two-argument form always leaves isCompact false.
    this.poiMode = poiDisplayMode;
    this.toolbarLayout = toolbarLayout;
    this.isCompact = false;
  }

  /**
   * Construct a PoiViewConfig with the given {@link PoiDisplayMode},
   * {@link ToolbarLayout}, and isCompact attributes.
   */
  public PoiViewConfig(
      PoiDisplayMode poiDisplayMode, ToolbarLayout toolbarLayout, boolean isCompact) {
    this.poiMode = poiDisplayMode;
    this.toolbarLayout = toolbarLayout;
    this.isCompact = isCompact;
  }

  /** Toolbar layout. */
  public enum ToolbarLayout {
    VERTICAL,
    HORIZONTAL,
    CIRCLE_ARC,
    ONLY_DELETE,
    NO_TOOLBAR;
  }

  /** Available POIs. */
  public enum PoiDisplayMode {
    NO_UI,
    ONLY_ADD_POI,
    ADD_AND_SHADE_POI,
    ALL_POI,
    ONLY_ACCESSORY_POI,
    ONLY_SHADE_POI,
  }
}
