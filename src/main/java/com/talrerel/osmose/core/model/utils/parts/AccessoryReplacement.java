package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.server.Accessory;

/**
 * Pairs a newly created part with the accessory it replaces and flags where it came from.
 */
public class AccessoryReplacement {
  public final Modifiable newModifiable;
  /**
   * Null for defaults generated from theme items.
   */
  public final Accessory oldAccessory;
  /**
   * Used by the cleaning passes to split replacements into two groups.
   */
  public final boolean isCopyFromOldHierarchy;

  public final boolean isFromTheme;

  /**
   * @param newModifiable The new part that will replace a {@code oldAccessory}.
   * @param oldAccessory The old {@link Accessory} that the new modifiable replaces.
   * @param isCopyFromOldHierarchy Indicates if a copy was being created.
   * @param isFromTheme indicates that this accessory replacement came from a theme.
   */
  public AccessoryReplacement(
      final Modifiable newModifiable,
      final Accessory oldAccessory,
      final boolean isCopyFromOldHierarchy,
      final boolean isFromTheme) {
    this.newModifiable = newModifiable;
    this.oldAccessory = oldAccessory;
    this.isCopyFromOldHierarchy = isCopyFromOldHierarchy;
    this.isFromTheme = isFromTheme;
  }
}
