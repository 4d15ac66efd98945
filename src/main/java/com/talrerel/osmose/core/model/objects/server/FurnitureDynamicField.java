package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.fields.FieldType;

import app.common.CommonUtils;
import app.common.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/** A dynamic characteristic of a Furniture. */
public class FurnitureDynamicField implements Serializable, Comparable<FurnitureDynamicField> {
  /** Value as a numeric. May be null. */
  private final BigDecimal numericValue;
  /** Value as a string. May be null. */
  private final String textValue;

  private final long id;
  private final long furnitureId;
  private final long dynamicFieldItemId;
  /** Contains the field linked to the item. */
  private ProductSheetField linkedItem;

  /**
   * Copies the identifiers and both raw values; the linked field is not set here and must be
   * supplied through setLinkedItem before any accessor that reads it.
   */
  public FurnitureDynamicField(FurnitureDynamicFieldTempData data) {
    id = data.id;
    furnitureId = data.furnitureId;
    dynamicFieldItemId = data.dynamicFieldItemId;
    textValue = data.textValue;
    numericValue = data.numericValue;
  }

  /** Get the dynamic field id. */
  public final long dynamicFieldId() {
    return dynamicFieldItemId;
  }

  @Override
  public boolean equals(Object object) {
    // Exact class match, so a subclass instance is never equal to a FurnitureDynamicField even
    // with the same id.
    if (object != null && object.getClass() == FurnitureDynamicField.class) {
      final FurnitureDynamicField other = (FurnitureDynamicField) object;
      // Identity is the id alone; values and the linked field play no part, in line with hashCode.
      return id == other.id;
    }
    return false;
  }

  /** Get the furniture id. */
  public final long furnitureId() {
    return furnitureId;
  }

  @Override
  public int hashCode() {
    return CommonUtils.combineHash(0, id);
  }

  /** Get the icon. */
  public final String icon() {
    // Throws NullPointerException until setLinkedItem has been called, as do the other accessors
    // that read linkedItem.
    return linkedItem.icon();
  }

  public final boolean isNumeric() {
    return linkedItem.type().equals(FieldType.NUMERIC);
  }

  /** Get the name. */
  public final String name() {
    return linkedItem.name();
  }

  public final void setLinkedItem(ProductSheetField linkedFieldItem) {
    linkedItem = linkedFieldItem;
  }

  /** Get the value as string. */
  public final String valueAsString() {
    // Only TEXT and NUMERIC field types can be rendered; any other type throws instead of
    // returning a fallback.
    switch (linkedItem.type()) {
      case TEXT:
        // Text value (empty when missing) followed by the units, if any
        final String units = linkedItem.units();
        final StringBuilder builder = new StringBuilder(textValue == null ? "" : textValue);
        if (units != null) {
          builder.append(" ");
          builder.append(units);
        }
        return builder.toString();
      case NUMERIC:
        // Formats the numeric value with the field units and 2 as the last argument, read here as
        // the number of decimals.
        return StringUtils.formatDecimal(numericValue, linkedItem.units(), 2);
      default:
        throw new IllegalArgumentException("Unsupported item type : " + linkedItem.type());
    }
  }

  @Override
  public int compareTo(FurnitureDynamicField o) {
    // Orders by the linked fields, so two values tied to the same field compare as 0 even when
    // their ids differ.
    return CommonUtils.compareNullSafe(linkedItem, o.linkedItem);
  }

  public static class FurnitureDynamicFieldTempData {
    public long id;
    public long furnitureId;
    public long dynamicFieldItemId;
    public String textValue;
    public BigDecimal numericValue;
  }
}
