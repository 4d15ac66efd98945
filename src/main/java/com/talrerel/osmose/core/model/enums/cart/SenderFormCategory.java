/*
 * One constant for each group of sender form fields, so fields are made mandatory group by group
 * rather than one at a time.
 */
package com.talrerel.osmose.core.model.enums.cart;

/**
 * Groups of the quote sender form's fields; each group can be made mandatory.
 */
public enum SenderFormCategory {
    NAMES,
    ADDRESS,
    PROJECT_NAME,
    ROOM_SURFACE,
    EMAIL,
    PHONE_NUMBER,
    STORE_NAMES,
}
