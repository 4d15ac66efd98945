package com.talrerel.osmose.core.model.reader.data;

/**
 * Holder object for an option's id and location.
 */
public class MagentoOptionData {
  public MagentoOptionData(final String id, final String location) {
    this.id = id;
    this.location = location;
  }

  public final String id;
  /**
   * Unlike id, location is not final and may be reassigned after construction.
   */
  public String location;
}
