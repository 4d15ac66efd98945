package com.talrerel.osmose.core.model.enums.furniture;

/**
 * Predefined (static data) furniture search fields, as the catalogue's search configuration
 * declares them. The other names that the search screens and the furniture table use for the
 * same fields stand as aliases of these values.
 */
public enum SearchField {
    NAME,
    REFERENCE,
    COLLECTION,
    PROVIDER,
    /** Dimension along x, the furniture table's x column. */
    WIDTH,
    /** Dimension along y, the furniture table's y column. */
    HEIGHT,
    /** Dimension along z, the furniture table's z column. */
    DEPTH,
    /** Free text searched in every indexed column. */
    SIMPLE_SEARCH;

    public static final SearchField ALL = SIMPLE_SEARCH;
    public static final SearchField GENERIC_SEARCH = SIMPLE_SEARCH;
    public static final SearchField FURNITURE_NAME = NAME;
    public static final SearchField FURNITURE_REFERENCE = REFERENCE;
    public static final SearchField COLLECTION_SEARCH_NAME = COLLECTION;
    public static final SearchField COMPANY_NAME = PROVIDER;
    public static final SearchField DIMENSION_X = WIDTH;
    public static final SearchField FURNITURE_WIDTH = WIDTH;
    public static final SearchField DIMENSION_Y = HEIGHT;
    public static final SearchField FURNITURE_DEPTH = HEIGHT;
    public static final SearchField FURNITURE_HEIGHT = DEPTH;
}
