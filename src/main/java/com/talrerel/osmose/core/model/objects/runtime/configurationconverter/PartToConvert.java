/*
 * Wraps a part instance with the modifiable category it will be converted under and, optionally,
 * the server part it came from. The private constructor leaves the two static factories as the
 * only way to build one.
 */
package com.talrerel.osmose.core.model.objects.runtime.configurationconverter;

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.server.BasePart;

public class PartToConvert {
  public Modifiable.ModifiableType type;
  public PartInstance partInstance;
  public BasePart part;

  private PartToConvert(
      Modifiable.ModifiableType type,
      PartInstance partInstance,
      BasePart part) {
    this.type = type;
    this.partInstance = partInstance;
    this.part = part;
  }

  /**
   * The part must not be null. An accessory model type maps to ACCESSORIES, and every other model
   * type maps to SHADES.
   */
  public static PartToConvert fromPart(PartInstance partInstance, BasePart part) {
    return new PartToConvert(
        part.partType() == ModelType.accessory
            ? Modifiable.ModifiableType.ACCESSORIES
            : Modifiable.ModifiableType.SHADES,
        partInstance,
        part
    );
  }

  /**
   * The caller chooses the category, and part stays null, so consumers must check part before
   * using it.
   */
  public static PartToConvert oldSystem(
      Modifiable.ModifiableType type,
      PartInstance partInstance
  ) {
    return new PartToConvert(type, partInstance, null);
  }
}
