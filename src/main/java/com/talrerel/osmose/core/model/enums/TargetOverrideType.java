/*
 * Checks target override type strings against the two accepted values, accessory and furniture,
 * and returns the string itself rather than an enum constant.
 */
package com.talrerel.osmose.core.model.enums;

import com.google.common.collect.Sets;

import java.util.Set;

/** Target override types. */
public final class TargetOverrideType {

  private TargetOverrideType() {}

  public static final String ACCESSORY = "accessory";
  public static final String FURNITURE = "furniture";
  private static final Set<String> VALUES;

  static {
    VALUES = Sets.newHashSet(ACCESSORY, FURNITURE);
  }

  public static String fromValue(String value) {
    if (!VALUES.contains(value)) {
      throw new IllegalArgumentException("Unrecognized target override type : " + value);
    }
    return value;
  }

  /**
   * Unlike SortingOrder's variant, this still throws on unknown input; it only lowercases, so
   * "Furniture" returns "furniture", and null becomes "", which throws.
   */
  public static String safeFromValue(String value) {
    if (value == null) {
      value = "";
    }
    final String lowerCase = value.toLowerCase(java.util.Locale.ENGLISH);
    return fromValue(lowerCase);
  }
}
