package com.talrerel.osmose.core.model.objects.runtime.search.generic;

import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;

import app.common.CommonUtils;
import app.support.text.builder.ResourceHelper;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Client-side search field modal untyped class, data definition + client search values

 * @param <PREDEFINED> Server-side search field enumeration class
 */
public abstract class Field<PREDEFINED extends Enum> implements
        Comparable<Field<PREDEFINED>>, Serializable {
    /**
     * @see com.talrerel.osmose.core.model.enums.fields.FieldType
     */
    public final FieldType type;

    /**
     * @see com.talrerel.osmose.core.model.enums.fields.FieldSearchType
     */
    public final FieldSearchType searchType;

    /**
     * Predefined data field enumeration
     */
    public final PREDEFINED predefined;

    /**
     * Minimal available number value
     */
    public final BigDecimal minAvailableValue;

    /**
     * Maximal available number value
     */
    public final BigDecimal maxAvailableValue;

    /**
     * Search values entered by the user; null means unset, and isSearchActivated reads only the
     * trio matching searchType and type.
     */
    public BigDecimal numericMainValue;
    public BigDecimal numericMinValue;
    public BigDecimal numericMaxValue;
    public String textMainValue;
    public String textMinValue;
    public String textMaxValue;

    /**
     * @param type                Field datatype
     * @param searchType          Data search mode
     * @param predefined          If not null, this field is a server-side predefined static data  field
     */
    public Field(
            FieldType type,
            FieldSearchType searchType,
            PREDEFINED predefined,
            BigDecimal minAvailableValue,
            BigDecimal maxAvailableValue
    ) {
        this.type = type;
        this.searchType = searchType;
        this.predefined = predefined;
        this.minAvailableValue = minAvailableValue;
        this.maxAvailableValue = maxAvailableValue;
    }

    /**
     * Compare predefined data fields presence & enum value
     * @param other Other field
     * @return -1 / 0 / 1
     */
    public final int comparePredefinedData(final Field<PREDEFINED> other) {
        // Fields with a predefined enum sort apart from those without; the direction is set by
        // CommonUtils.compareBooleans.
        int result = CommonUtils.compareBooleans(predefined != null, other.predefined != null);
        if (0 == result) {
            // Both sides are known to match here, so other.predefined is non-null whenever this
            // one is.
            if (null != predefined) {
                result = CommonUtils.compareInts(
                        predefined.ordinal(),
                        other.predefined.ordinal()
                );
            }
        }
        return result;
    }

    /**
     * Equality covers the definition only (type, search mode, predefined) and ignores the search
     * values, so editing values never changes a field's identity inside a HashSet.
     */
    @Override
    public boolean equals(final Object other) {
        if (null == other || other.getClass() != getClass()) {
            return false;
        } else {
            // The getClass check above guarantees this cast succeeds.
            final Field otherAsField = ((Field) other);
            // Field definition check
            return CommonUtils.equalsNullSafe(type, otherAsField.type)
                    && CommonUtils.equalsNullSafe(searchType, otherAsField.searchType)
                    && CommonUtils.equalsNullSafe(predefined, otherAsField.predefined);
        }
    }

    /**
     * Hashes the same three members equals compares, keeping the equals/hashCode contract.
     */
    @Override
    public int hashCode() {
        return CommonUtils.combineHash(
                CommonUtils.combineHash(
                        CommonUtils.combineHash(0, type),
                        searchType
                ),
                predefined
        );
    }

    /**
     * @return Whether this field contains user-defined criteria for the search process
     */
    public final boolean isSearchActivated() {
        // A null searchType or type makes this switch throw NullPointerException; an enum constant
        // not handled here throws IllegalArgumentException.
        switch (searchType) {
            case DISABLED:
                return false;
            case CONTAINS:
                switch (type) {
                    case TEXT:
                        return textMainValue != null;
                    case NUMERIC:
                        return numericMainValue != null;
                    default:
                        throw new IllegalArgumentException(ResourceHelper.messageBuilder("Unsupported type : ").append(type).toString());
                }
            case MINMAX:
                switch (type) {
                    case TEXT:
                        return textMinValue != null || textMaxValue != null;
                    case NUMERIC:
                        return numericMinValue != null || numericMaxValue != null;
                    default:
                        throw new IllegalArgumentException(ResourceHelper.messageBuilder("Unsupported type : ").append(type).toString());
                }
            default:
                throw new IllegalArgumentException(ResourceHelper.messageBuilder("Unsupported search type : ").append(searchType).toString());
        }
    }

    /**
     * Clear current search field values
     */
    public final void reset() {
        // The definition members are final and left untouched; only the user values are cleared.
        numericMainValue = null;
        numericMinValue = null;
        numericMaxValue = null;
        textMainValue = null;
        textMinValue = null;
        textMaxValue = null;
    }

    /**
     * Generate a hash-code from current values, this can be useful to detect model's modifications.
     * @return Current state hash code
     */
    public final int stateHashCode() {
        // The combine order is fixed, so two fields holding the same values always yield the same
        // hash.
        int hash = 0;
        hash = CommonUtils.combineHash(hash, numericMainValue);
        hash = CommonUtils.combineHash(hash, numericMaxValue);
        hash = CommonUtils.combineHash(hash, numericMinValue);
        hash = CommonUtils.combineHash(hash, textMainValue);
        hash = CommonUtils.combineHash(hash, textMaxValue);
        hash = CommonUtils.combineHash(hash, textMinValue);
        return hash;
    }
}
