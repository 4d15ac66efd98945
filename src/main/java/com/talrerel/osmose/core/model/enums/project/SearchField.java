package com.talrerel.osmose.core.model.enums.project;

/**
 * Predefined project search fields.
 */
public enum SearchField {
    NAME,
    PRICE,
    CUSTOMER,
    USER_LOGIN,
    CUSTOM_TAGS,
    DETAILS,
    TAG_CATEGORY,
    OWNER,
    INITIATOR,
}
