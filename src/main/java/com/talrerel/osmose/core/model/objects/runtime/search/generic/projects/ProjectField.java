/*
 * Filter field over project search fields that adds an ordering position to the base Field data.
 * The only factory, from, passes null for both numeric bounds, and equality, hashing and ordering
 * all take position into account alongside the base data.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects;

import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.project.SearchField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field;

import app.common.CommonUtils;

import java.math.BigDecimal;

/**
 * Field used to filter projects.
 */
public final class ProjectField extends Field<SearchField> {
  private final long position;

  private ProjectField(
      FieldType fieldType,
      FieldSearchType fieldSearchType,
      long position,
      SearchField value,
      BigDecimal numericMinValue,
      BigDecimal numericMaxValue) {
    super(fieldType, fieldSearchType, value, numericMinValue, numericMaxValue);
    this.position = position;
  }

  public static ProjectField from(
      FieldType fieldType,
      FieldSearchType fieldSearchType,
      long position,
      SearchField value) {
    return new ProjectField(fieldType, fieldSearchType, position, value, null, null);
  }

  @Override
  public boolean equals(Object other) {
    // The cast to ProjectField runs only once super.equals has returned true, and position then
    // decides equality between otherwise equal fields.
    return super.equals(other)
        && CommonUtils.equalsNullSafe(position, ((ProjectField) other).position);
  }

  @Override
  public int hashCode() {
    return CommonUtils.combineHash(super.hashCode(), position);
  }

  /**
   * Both bounds are inclusive and a null bound is open, so with min 1 and max 5 the value 5 passes
   * and 5.01 fails.
   */
  public final boolean isValid(BigDecimal value) {
    return (numericMinValue == null || numericMinValue.compareTo(value) <= 0)
        && (numericMaxValue == null || numericMaxValue.compareTo(value) >= 0);
  }

  @Override
  public int compareTo(Field<SearchField> field2) {
    // Fields are ordered by position first, and comparePredefinedData only breaks ties between
    // equal positions.
    int c = CommonUtils.compareNullSafe(position, ((ProjectField) field2).position);
    if (c == 0) c = comparePredefinedData(field2);
    return c;
  }
}
