/*
 * Each constant sets two flags in its constructor, and a third flag copies the second. NO_CONFIG
 * is the only value that is not configurable. ONE_THEME_WITH_PRICE is configurable, but its theme
 * cannot be chosen or removed.
 */
package com.talrerel.osmose.core.model.enums.furniture;

/**
 * How the shades of a dressing are chosen: with no theme, with at most one theme, with exactly one
 * priced theme, or among several themes.
 */
public enum ShadeConfig {
    NO_CONFIG(false, false),
    ZERO_OR_ONE_THEME(true, true),
    ONE_THEME_WITH_PRICE(true, false),
    MULTIPLE_THEME(true, true);

    /**
     * Whether the dressing's themes apply to the configuration.
     */
    public final boolean isConfigurable;
    /**
     * Whether the user can choose or remove the theme.
     */
    public final boolean isThemeConfigurable;
    /**
     * Whether the main shade (theme) button can be shown for it.
     */
    public final boolean canDisplayMainShadeButton;

    ShadeConfig(boolean isConfigurable, boolean isThemeConfigurable) {
        this.isConfigurable = isConfigurable;
        this.isThemeConfigurable = isThemeConfigurable;
        // Always equal to isThemeConfigurable, so the main shade button is allowed for
        // ZERO_OR_ONE_THEME and MULTIPLE_THEME and never for the other two.
        this.canDisplayMainShadeButton = isThemeConfigurable;
    }
}
