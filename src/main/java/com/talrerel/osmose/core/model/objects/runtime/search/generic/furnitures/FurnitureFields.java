/*
 * Splits a catalog's search fields into the simple search fields and all the others, once, at
 * construction, and exposes both lists only as read-only views.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.osmose.core.model.enums.furniture.SearchField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The search fields of a catalog: the simple search field and the advanced ones.
 */
public final class FurnitureFields {
    private final List<FurnitureField> simpleFields = new ArrayList<>();
    private final List<FurnitureField> advancedFields = new ArrayList<>();

    public FurnitureFields(List<FurnitureField> fields) {
        for (FurnitureField field : fields) {
            // Any other predefined value, including null, makes the field advanced; the input
            // order and any duplicates are kept in both lists.
            if (field.predefined == SearchField.SIMPLE_SEARCH) {
                simpleFields.add(field);
            } else {
                advancedFields.add(field);
            }
        }
    }

    /**
     * Returns false for an empty input or for one that holds only SIMPLE_SEARCH fields.
     */
    public boolean hasAdvancedSearch() {
        return !advancedFields.isEmpty();
    }

    public List<FurnitureField> advancedFields() {
        // A read-only view, so callers cannot change the split.
        return Collections.unmodifiableList(advancedFields);
    }

    public List<FurnitureField> simpleFields() {
        return Collections.unmodifiableList(simpleFields);
    }
}
