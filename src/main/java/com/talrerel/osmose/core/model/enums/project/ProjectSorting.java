package com.talrerel.osmose.core.model.enums.project;

/**
 * Orders of the project list. Stored by ordinal (PROJECT_SORTING preference) and titled by
 * ordinal, so the order of the values matters. The names that the project table uses stand as
 * aliases of these values.
 */
public enum ProjectSorting {
    /** Most recently updated first. */
    DATE,
    DATE_INVERSED,
    NAME,
    NAME_INVERSED,
    PRICE,
    PRICE_INVERSED;

    public static final ProjectSorting DATE_CREATED_DESC = DATE;
    public static final ProjectSorting DATE_CREATED_ASC = DATE_INVERSED;
    public static final ProjectSorting NAME_ASC = NAME;
    public static final ProjectSorting NAME_DESC = NAME_INVERSED;
    public static final ProjectSorting SIZE_ASC = PRICE;
    public static final ProjectSorting SIZE_DESC = PRICE_INVERSED;
}
