/*
 * Immutable value of three fields, each set once in the constructor. The location is kept as the
 * given text and is not parsed or checked here.
 */
package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;

/**
 * A part of a raw configuration: its type, its location written as configuration id text, and its
 * id.
 */
public class RawLocationPart {
  public final ModifiableType type;
  public final String location;
  public final long id;

  public RawLocationPart(ModifiableType type, String location, long id) {
    this.type = type;
    this.location = location;
    this.id = id;
  }
}
