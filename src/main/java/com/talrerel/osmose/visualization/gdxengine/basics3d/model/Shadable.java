package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import model.data.attribute.AttributeType;

/**
 * The alias overload lets the same attribute type exist more than once on an object;
 * updateAttribute finds an entry by both alias and type.
 */
public interface Shadable {
  /** Create an attribute of the given type with the given value. */
  <Data> void createAttribute(AttributeType attId, Data value);

  /**
   * Use to create an attribute with a specific alias.
   */
  <Data> void createAttribute(String alias, AttributeType attId, Data value);

  /**
   * Update the value of an attributes.
   */
  <Data> void updateAttribute(String alias, AttributeType attId, Data newValue);
}
