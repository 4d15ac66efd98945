/*
 * Maps the sort keys sent to and from the server onto enum constants, in both directions.
 * fromValue needs an exact, case-sensitive match and rejects anything else, while safeFromValue
 * tolerates case differences and never throws.
 */
package com.talrerel.osmose.core.model.enums;

/** Sorting orders, with their server values. */
public enum SortingOrder {
  DEFAULT("default"),
  POSITION("position"),
  FAMILY_ASC("family_asc"),
  FAMILY_DSC("family_desc"),
  NAME_ASC("name_asc"),
  NAME_DSC("name_desc"),
  PRICE_ASC("price_asc"),
  PRICE_DSC("price_desc");

  private final String serverValue;

  SortingOrder(String serverValue) {
    this.serverValue = serverValue;
  }

  /**
   * Scans every constant in turn; null or unknown input matches none and throws
   * IllegalArgumentException.
   */
  public static SortingOrder fromValue(String serverValue) {
    for (com.talrerel.osmose.core.model.enums.SortingOrder order : values()) {
      if (order.serverValue.equals(serverValue)) {
        return order;
      }
    }
    throw new IllegalArgumentException("Unrecognized sorting order : " + serverValue);
  }

  public static com.talrerel.osmose.core.model.enums.SortingOrder safeFromValue(
      String serverValue) {

    if (serverValue == null) {
      serverValue = "";
    }
    // The English locale keeps "PRICE_ASC" mapping to price_asc on any device locale; null becomes
    // "", which, like any unknown value, ends as NAME_DSC.
    final String lowerCase = serverValue.toLowerCase(java.util.Locale.ENGLISH);
    try {
      return fromValue(lowerCase);
    } catch (IllegalArgumentException exception) {
      // Unknown values fall back on NAME_DSC.
      return NAME_DSC;
    }
  }

  public String serverValue() {
    return serverValue;
  }
}
