package com.talrerel.osmose.core.model.enums.furniture;

/**
 * How an assembly's accessory themes are chosen.
 */
public enum AccessoryConfig {
    NO_CONFIG,
    ZERO_OR_ONE_THEME,
    ONE_THEME_WITH_PRICE,
    MULTIPLE_THEME,
}
