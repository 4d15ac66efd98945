package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.Strings;

import java.math.BigDecimal;

/** Shared text utilities for parts. */
public final class PartsText {
  private PartsText() {}

  /**
   * @param rotation Rotation of the shade (0-360).
   * @return Some text in case of rotation, null otherwise.
   */
  public static String shadeRotationAsText(float rotation) {
    if (rotation == 0) {
      return null;
    }
    // The float is converted exactly, so stripTrailingZeros turns 90.0 into "90" while 22.5 stays
    // "22.5".
    BigDecimal bd = new BigDecimal(rotation);
    return Model.instance().text(Strings.RECAP_ROTATED).replace("%s", bd.stripTrailingZeros().toPlainString());
  }
}
