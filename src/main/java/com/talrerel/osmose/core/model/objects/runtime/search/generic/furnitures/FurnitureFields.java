package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.osmose.core.model.enums.furniture.SearchField;

import java.util.ArrayList;
import java.util.List;

/**
 * The search fields of one catalogue, split into the simple search field and the advanced ones.
 */
public final class FurnitureFields {
    private final List<FurnitureField> simpleFields = new ArrayList<>();
    private final List<FurnitureField> advancedFields = new ArrayList<>();

    public FurnitureFields(final List<FurnitureField> fields) {
        for (final FurnitureField field : fields) {
            if (field.predefined == SearchField.SIMPLE_SEARCH) {
                simpleFields.add(field);
            } else {
                advancedFields.add(field);
            }
        }
    }

    public List<FurnitureField> simpleFields() {
        return simpleFields;
    }

    public List<FurnitureField> advancedFields() {
        return advancedFields;
    }

    public boolean hasAdvancedSearch() {
        return !advancedFields.isEmpty();
    }
}
