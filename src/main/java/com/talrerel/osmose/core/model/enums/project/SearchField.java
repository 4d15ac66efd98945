/*
 * The order of the constants matters: PRICE has ordinal 3, and putting a constant before it would
 * shift that ordinal.
 */
package com.talrerel.osmose.core.model.enums.project;

/**
 * Predefined project search fields; PRICE is the fourth, as ProjectData's price filter reads it.
 */
public enum SearchField {
    NAME,
    CUSTOMER,
    USER_LOGIN,
    PRICE,
    CUSTOM_TAGS,
}
