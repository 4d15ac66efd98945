package com.talrerel.osmose.core.model.objects.runtime.configurationconverter;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;

/**
 * A part read from a configuration id, to be found in the catalogue and displayed: by id, by
 * reference, or by configuration choice.
 */
public class PartToDisplay {
  public final Modifiable.ModifiableType type;
  public final PartInstance partInstance;
  /**
   * Holder the part is displayed on.
   */
  public final Modifiable parent;
  /**
   * Set when the part is looked up by id.
   */
  public final Long partId;
  public final String partAsText;
  /**
   * Whether partAsText is a configuration choice rather than a reference.
   */
  public final boolean usesConfigChoice;

  private PartToDisplay(
      Modifiable.ModifiableType type,
      PartInstance partInstance,
      Modifiable parent,
      Long partId,
      String partAsText,
      boolean usesConfigChoice) {
    this.type = type;
    this.partInstance = partInstance;
    this.parent = parent;
    this.partId = partId;
    this.partAsText = partAsText;
    this.usesConfigChoice = usesConfigChoice;
  }

  public static PartToDisplay fromId(
      Modifiable.ModifiableType type,
      PartInstance partInstance,
      Modifiable parent,
      long id) {
    return new PartToDisplay(type, partInstance, parent, id, String.valueOf(id), false);
  }

  public static PartToDisplay fromConfigChoice(
      Modifiable.ModifiableType type,
      PartInstance partInstance,
      Modifiable parent,
      String configChoice) {
    return new PartToDisplay(type, partInstance, parent, null, configChoice, true);
  }

  public static PartToDisplay fromReference(
      Modifiable.ModifiableType type,
      PartInstance partInstance,
      Modifiable parent,
      String reference) {
    return new PartToDisplay(type, partInstance, parent, null, reference, false);
  }
}
