package com.talrerel.osmose.core.model.enums.furniture;

/**
 * Predefined furniture search fields.
 */
public enum SearchField {
    ALL,
    NAME,
    REFERENCE,
    PROVIDER,
    COLLECTION,
    WIDTH,
    HEIGHT,
    DEPTH,
    DIMENSION_X,
    DIMENSION_Y,
    DIMENSION_Z,
    SIMPLE_SEARCH,
    GENERIC_SEARCH,
    FURNITURE_NAME,
    FURNITURE_REFERENCE,
    FURNITURE_WIDTH,
    FURNITURE_HEIGHT,
    FURNITURE_DEPTH,
    COMPANY_NAME,
    COLLECTION_SEARCH_NAME,
}
