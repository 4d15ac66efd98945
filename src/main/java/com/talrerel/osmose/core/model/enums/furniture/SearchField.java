/*
 * Lists the fields a furniture search can target; FurnitureFields puts SIMPLE_SEARCH on one side
 * and every other value with the advanced fields.
 */
package com.talrerel.osmose.core.model.enums.furniture;

/**
 * Predefined furniture search fields.
 */
public enum SearchField {
    NAME,
    REFERENCE,
    PROVIDER,
    COLLECTION,
    DIMENSION_X,
    DIMENSION_Y,
    DIMENSION_Z,
    SIMPLE_SEARCH,
}
