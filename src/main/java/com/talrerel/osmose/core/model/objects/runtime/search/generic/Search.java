package com.talrerel.osmose.core.model.objects.runtime.search.generic;

import app.support.text.builder.ResourceHelper;

import app.common.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Client-side search modal, freely modifiable
 * @param <FIELD> Field implementation class
 */
public abstract class Search<FIELD extends Field> implements Serializable {
    /**
     * All activated generic fields
     */
    private final Set<FIELD> activatedGenericFields = new HashSet<>();

    /**
     * All activated static data predefined fields
     */
    private final Set<FIELD> activatedPredefinedFields = new HashSet<>();

    /**
     * All available fields
     */
    private final HashSet<FIELD> allFields = new HashSet<>();

    /**
     * Evaluate &amp; parse optional {@link BigDecimal} factor
     * from a raw user-input {@link String}
     * @param rawValue Input value
     * @return Parsed instance, if any
     */
    private BigDecimal optNumber(String rawValue) {
        // Only the empty string counts as "no value"; blank or malformed text makes BigDecimal
        // throw NumberFormatException, and null throws NullPointerException.
        return rawValue.isEmpty() ? null : new BigDecimal(rawValue);
    }

    /**
     * Evaluate &amp; parse optional {@link String}
     * from a raw user-input {@link String}
     * @param rawValue Input value
     * @return Parsed instance, if any
     */
    private String optString(String rawValue) {
        return rawValue.isEmpty() ? null : rawValue;
    }

    /**
     * @return All activated generic fields
     */
    public final Set<FIELD> activatedGenericFields() {
        // Returns the live set, not a copy, so changes by callers alter this search's state
        // directly.
        return activatedGenericFields;
    }

    /**
     * @return All activated static data fields
     */
    public final Set<FIELD> activatedPredefinedFields() {
        return activatedPredefinedFields;
    }

    /**
     * Register, save the given field to local activated or disabled fields list.
     * This method add all given fields to {@link #allFields}.
     * Activated fields are dispatched based on {@link Field#predefined}
     *
     * @param field Field to evaluate, append & save
     */
    public final void add(final FIELD field) {
        // Every field is recorded; only activated ones also enter one of the two activated sets,
        // chosen by whether predefined is set.
        allFields.add(field);
        if (field.isSearchActivated()) {
            if (null != field.predefined) {
                activatedPredefinedFields.add(field);
            } else {
                activatedGenericFields.add(field);
            }
        }
    }

    /**
     * Register, save the given fields to local activated or disabled fields list.
     * This method calls {@link #add(Field)} for each of the given fields.
     *
     * @param fields Fields to evaluate, append & save
     */
    public final void addAll(final Collection<? extends FIELD> fields) {
        for (final FIELD field : fields) {
            add(field);
        }
    }

    /**
     * Retrieve registered search fields
     * @return All search fields
     */
    public final HashSet<FIELD> allFields() {
        // Live set, like the activated sets.
        return allFields;
    }

    /**
     * @return Whether there are currently fields to use within activated search mode
     * @see #allFields()
     */
    public final boolean isActivated() {
        // Must activated at least one field among all fields
        return !(
                activatedGenericFields.isEmpty()
                        && activatedPredefinedFields.isEmpty()
        );
    }

    /**
     * Reset current search values,
     * Remove all fields from {@link #activatedGenericFields}, {@link #activatedPredefinedFields} &amp; {@link #allFields}
     */
    public final void reset() {
        // Field values are cleared before allFields is emptied; the other way round, no fields
        // would be left to reset.
        activatedGenericFields.clear();
        activatedPredefinedFields.clear();
        for (final FIELD field : allFields) {
            field.reset();
        }
        allFields.clear();
    }

    /**
     * Assign new values to a given search field
     * @see com.talrerel.osmose.core.model.enums.fields.FieldSearchType
     */
    public final void saveValue(
            final FIELD field,
            final String... values
    ) {
        // CONTAINS takes exactly one value and MINMAX exactly two, min then max; an empty string
        // clears that bound.
        switch (field.searchType) {
            case CONTAINS:
                if(values.length != 1) {
                    throw new IllegalArgumentException(ResourceHelper.messageBuilder("Expected 1 value, found ")
                            .append(values.length)
                            .append(" for ")
                            .append(field.searchType)
                            .toString());
                }
                // A type other than NUMERIC or TEXT falls through with no value stored.
                switch (field.type) {
                    case NUMERIC:
                        field.numericMainValue = optNumber(values[0]);
                        break;
                    case TEXT:
                        field.textMainValue = optString(values[0]);
                        break;
                }
                break;
            case MINMAX:
                if(values.length != 2) {
                    throw new IllegalArgumentException(ResourceHelper.messageBuilder("Expected 2 value, found ")
                            .append(values.length)
                            .append(" for ")
                            .append(field.searchType)
                            .toString());
                }
                switch (field.type) {
                    case NUMERIC:
                        field.numericMinValue = optNumber(values[0]);
                        field.numericMaxValue = optNumber(values[1]);
                        break;
                    case TEXT:
                        field.textMinValue = optString(values[0]);
                        field.textMaxValue = optString(values[1]);
                        break;
                }
                break;
            case DISABLED:
                throw new IllegalArgumentException("Cannot save value of disabled field !");
            default:
                throw new IllegalArgumentException(ResourceHelper.messageBuilder("Unsupported search type : ").append(field.searchType).toString());
        }
        // Re-evaluated after every write: a field that becomes active is registered, and one whose
        // values are all empty is dropped from both activated sets but kept in allFields.
        if (field.isSearchActivated()) {
            add(field);
        } else {
            activatedGenericFields.remove(field);
            activatedPredefinedFields.remove(field);
        }
    }

    /**
     * Compute &amp; generate all registered fields cumulated state hash code.
     * This can be useful to detect actual current search fields modifications
     * @return Current state hash code
     * @see #allFields()
     */
    public final int stateHashCode() {
        // Sorting first makes the result independent of HashSet iteration order, e.g. the same
        // fields in any insertion order give the same hash.
        final ArrayList<FIELD> orderedFields = new ArrayList<>(allFields());
        Collections.sort(orderedFields);
        int hash = 0;
        for (final Field field : orderedFields) {
            hash = CommonUtils.combineHashInt(hash, field.stateHashCode());
        }
        return hash;
    }
}
