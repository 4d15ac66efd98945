package com.talrerel.osmose.core.model.enums.furniture;

/**
 * How a dressing's shade themes are chosen.
 */
public enum ShadeConfig {
    NO_CONFIG,
    ZERO_OR_ONE_THEME,
    ONE_THEME_WITH_PRICE,
    MULTIPLE_THEME,
}
