package app.ui.poi;

/** Feature switches. */
public final class FeatureFlags {

  /**
   * Static and mutable, so a change affects every caller at once.
   */
  public static boolean legacyMode = false;

  /** Hide POIs whose ray from the pointer hits their object before reaching them. */
  public static boolean depthFade = false;
}
