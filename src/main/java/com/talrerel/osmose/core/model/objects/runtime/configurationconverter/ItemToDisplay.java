/*
 * Immutable holder that names either a theme reference or a part. Each factory sets one field and
 * leaves the other null, so callers check which field is non-null to learn what the id named.
 */
package com.talrerel.osmose.core.model.objects.runtime.configurationconverter;

/**
 * What a part configuration id identifies: a theme reference, or a part to display.
 */
public class ItemToDisplay {
  /**
   * Theme reference, or null when the id names a part.
   */
  public final String theme;
  /**
   * Part to display, or null when the id names a theme.
   */
  public final PartToDisplay part;

  /**
   * Private, so the two from factories are the only way to build an instance.
   */
  private ItemToDisplay(String theme, PartToDisplay part) {
    this.theme = theme;
    this.part = part;
  }

  public static ItemToDisplay from(String theme) {
    return new ItemToDisplay(theme, null);
  }

  public static ItemToDisplay from(PartToDisplay part) {
    return new ItemToDisplay(null, part);
  }
}
