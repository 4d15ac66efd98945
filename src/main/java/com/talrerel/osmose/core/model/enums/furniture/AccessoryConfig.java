/*
 * Each constant carries one flag, set in its constructor, that says whether themes apply. Only
 * NO_CONFIG has it false, so the three theme modes all count as configurable.
 */
package com.talrerel.osmose.core.model.enums.furniture;

/**
 * How the accessories of an assembly are chosen: with no theme, with at most one theme, with
 * exactly one priced theme, or among several themes.
 */
public enum AccessoryConfig {
    NO_CONFIG(false),
    ZERO_OR_ONE_THEME(true),
    ONE_THEME_WITH_PRICE(true),
    MULTIPLE_THEME(true);

    /**
     * Whether the assembly's themes apply to the configuration.
     */
    public final boolean isConfigurable;

    /**
     * The flag is final and fixed for each constant, so it cannot change at run time.
     */
    AccessoryConfig(boolean isConfigurable) {
        this.isConfigurable = isConfigurable;
    }
}
