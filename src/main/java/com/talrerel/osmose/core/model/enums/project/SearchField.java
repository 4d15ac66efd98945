package com.talrerel.osmose.core.model.enums.project;

/**
 * Predefined project search fields, in the order the projects screen shows them. The names that
 * the project table uses for the same fields stand as aliases of these values.
 */
public enum SearchField {
    NAME,
    PRICE,
    /** The customer-name tag of a project. */
    CUSTOMER,
    /** The login of the user who made the project. */
    USER_LOGIN,
    /** The custom tags (keywords) of a project. */
    CUSTOM_TAGS;

    public static final SearchField DETAILS = NAME;
    public static final SearchField OWNER = CUSTOMER;
    public static final SearchField INITIATOR = USER_LOGIN;
    public static final SearchField TAG_CATEGORY = CUSTOM_TAGS;
}
