/*
 * Wraps a server-side product sheet field as a client search field. The private constructor copies
 * the product sheet field's type, search mode and predefined enum into the Field base, and the two
 * static factories build instances with or without numeric bounds. Ordering compares the wrapped
 * product sheet field first, then the predefined data. Equality and hashing add the wrapped object
 * to the base definition check, so the hash sets in Search tell fields apart by their server
 * object.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.osmose.core.model.enums.furniture.SearchField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field;
import com.talrerel.osmose.core.model.objects.server.ProductSheetField;

import app.common.CommonUtils;

import java.math.BigDecimal;

/**
 * Client-side search field modal
 */
public final class FurnitureField extends Field<SearchField> {
    /**
     * Server-side set
     */
    public final ProductSheetField productSheetField;

    /**
     * @param productSheetField Server-side object
     */
    private FurnitureField(
            final ProductSheetField productSheetField,
            final BigDecimal minAvailableValue,
            final BigDecimal maxAvailableValue
    ) {
        // The base definition values are read once from the product sheet field, so Field.equals
        // compares what it reported at construction.
        super(
                productSheetField.type(),
                productSheetField.searchType(),
                productSheetField.predefinedSearchField(),
                minAvailableValue,
                maxAvailableValue
        );
        this.productSheetField = productSheetField;
    }

    /**
     * Shortcut from provided parameters
     * @param productSheetField Server-side object
     * @param minAvailableValue Minimal available for numeric sets
     * @param maxAvailableValue Maximal available for numeric sets
     * @return New instance
     */
    public static FurnitureField from(
            final ProductSheetField productSheetField,
            final BigDecimal minAvailableValue,
            final BigDecimal maxAvailableValue
    ) {
        return new FurnitureField(
                productSheetField,
                minAvailableValue,
                maxAvailableValue
        );
    }

    @Override
    public int compareTo(final Field<SearchField> other) {
        // The cast assumes other is a FurnitureField; any other Field subclass throws
        // ClassCastException. Ties fall to comparePredefinedData, which checks presence first and
        // then the enum ordinal, and Search.stateHashCode sorts fields with this order.
        int result = CommonUtils.compareNullSafe(productSheetField, ((FurnitureField) other).productSheetField);
        if (0 == result) {
            result = comparePredefinedData(other);
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // super.equals already rejects null and other classes, so the cast below cannot fail.
        if (!super.equals(other)) {
            return false;
        } else {
            final FurnitureField asFurnitureField = (FurnitureField) other;
            // Server wrapper check
            if (!productSheetField.equals(asFurnitureField.productSheetField)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same parts that equals checks, so equal fields get equal hash codes.
        return CommonUtils.combineHash(super.hashCode(), productSheetField);
    }

    /**
     * @param productSheetField Server-side object
     * @return New instance
     */
    public static FurnitureField from(
            final ProductSheetField productSheetField
    ) {
        // Without bounds, minAvailableValue and maxAvailableValue stay null for this field.
        return new FurnitureField(
                productSheetField,
                null,
                null
        );
    }
}
