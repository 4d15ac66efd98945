package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.enums.cart.SenderFormCategory;
import com.talrerel.osmose.core.model.enums.cart.SenderFormField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Holder for values entered in the sender form
 * It is used with 2 maps, grouped by category, to store String and numeric values
 * It can be used on both string and numeric fields
 *
 * @see SenderFormCategory
 * @see SenderFormField
 */
public class SenderFormResult implements Serializable {

    /**
     * Values are grouped by the field's own category, so lookups use field.category as the outer
     * key.
     */
    private final Map<SenderFormCategory, Map<SenderFormField, String>> stringResults = new HashMap<>();
    private final Map<SenderFormCategory, Map<SenderFormField, BigDecimal>> numericResults = new HashMap<>();

    /**
     * It gives numeric value of a specific field
     *
     * @param field Field to get value from
     * @return Stored numeric value of the field
     */
    public final BigDecimal numericValueOf(SenderFormField field) {
        // Null when the category or the field has no stored value.
        Map<SenderFormField, BigDecimal> fields = numericResults.get(field.category);
        if (fields != null) {
            return fields.get(field);
        }
        return null;
    }

    /**
     * It stores a String value of a specific field
     *
     * @param field Field to store value to
     * @param value String value to attach to the field
     */
    public final void save(SenderFormField field, String value) {
        // String values are refused for numeric fields, so each field lives in only one of the two
        // maps.
        if (field.isNumeric) {
            throw new IllegalArgumentException("Cannot store a string value for a numeric field (" + field.name() + ")");
        }
        Map<SenderFormField, String> fields = stringResults.get(field.category);
        if (fields == null) {
            fields = new HashMap<>();
            stringResults.put(field.category, fields);
        }
        // Null removes the value; the per-category map is still created and stays even when it
        // empties.
        if (value == null) {
            fields.remove(field);
        } else {
            fields.put(field, value);
        }
    }

    /**
     * It gives String value of a specific field
     *
     * @param field Field to get value from
     * @return Stored String value of the field
     */
    public final String stringValueOf(SenderFormField field) {
        Map<SenderFormField, String> map = stringResults.get(field.category);
        if (map != null) {
            return map.get(field);
        }
        return null;
    }

    /**
     * It stores a numeric value of a specific field
     *
     * @param field Field to store value to
     * @param value Numeric value to attach to the field
     */
    public final void save(SenderFormField field, BigDecimal value) {
        // Numeric values are refused for string fields, mirroring the string save.
        if (!field.isNumeric) {
            throw new IllegalArgumentException(
                    "Cannot store a numeric value for a string field (" + field.name() + ")");
        }
        Map<SenderFormField, BigDecimal> fields = numericResults.get(field.category);
        if (fields == null) {
            fields = new HashMap<>();
            numericResults.put(field.category, fields);
        }
        if (value == null) {
            fields.remove(field);
        } else {
            fields.put(field, value);
        }
    }
}
