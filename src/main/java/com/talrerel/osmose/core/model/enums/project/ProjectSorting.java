/*
 * Each key comes paired with its reversed order. Because the settings keep the ordinal, inserting
 * or reordering constants changes which sorting a saved setting brings back.
 */
package com.talrerel.osmose.core.model.enums.project;

/**
 * Orders of the project list, stored by ordinal in the settings; DATE, most recent first, is the
 * default.
 */
public enum ProjectSorting {
    DATE,
    DATE_INVERSED,
    NAME,
    NAME_INVERSED,
    PRICE,
    PRICE_INVERSED,
}
