package com.talrerel.osmose.core.model.objects.runtime;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * Search state keyed by an enum item, holding both string filters and numeric values.
 *
 * @param <ITEM> Type of item this search value is keyed on.
 */
public class SearchValueByType<ITEM extends Enum> {

    private final HashMap<ITEM, String> stringFields = new HashMap<>();
    private final HashMap<ITEM, BigDecimal> numberFields = new HashMap<>();

    /**
     * True only when a set field lies outside the given items; fields all within the list do not
     * activate the search.
     */
    public final boolean isSearchActivated(List<ITEM> items) {
        if (!isSearchActivated()) {
            return false;
        }

        // active as soon as one set field is not among the given items
        for (ITEM field : stringFields.keySet()) {
            if (!items.contains(field)) {
                return true;
            }
        }

        for (ITEM field : numberFields.keySet()) {
            if (!items.contains(field)) {
                return true;
            }
        }
        return false;
    }

    public final BigDecimal numberFieldValue(ITEM type) {
        return numberFields.get(type);
    }

    /**
     * Returns the live map; changes through it skip the null handling of setNumberFieldValue.
     */
    public final HashMap<ITEM, BigDecimal> numberFields() {
        return numberFields;
    }

    public final void reset() {
        stringFields.clear();
        numberFields.clear();
    }

    /**
     * Null removes the field, so a stored value is never null.
     */
    public final void setNumberFieldValue(ITEM field, BigDecimal value) {
        if (value != null) {
            numberFields.put(field, value);
        } else {
            numberFields.remove(field);
        }
    }

    /**
     * Null or empty strings remove the field, so an empty filter never counts as active.
     */
    public final void setStringFieldValue(ITEM field, String value) {
        if (value != null && !value.isEmpty()) {
            stringFields.put(field, value);
        } else {
            stringFields.remove(field);
        }
    }

    public final String stringFieldValue(ITEM type) {
        return stringFields.get(type);
    }

    public final HashMap<ITEM, String> stringFields() {
        return stringFields;
    }

    /**
     * Active as soon as any string or number field is set.
     */
    public final boolean isSearchActivated() {
        return !stringFields.isEmpty() || !numberFields.isEmpty();
    }
}
