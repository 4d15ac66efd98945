/*
 * A two-value switch that selects how the list of configurable targets is ordered.
 */
package com.talrerel.osmose.core.model.objects.runtime.configuration;

/**
 * How configurable targets are ordered: CLASSIC puts accessories before shades,
 * GROUP_SHADES_WITH_ACCESSORIES keeps the shades of an accessory next to it.
 */
public enum TargetSorting {
    CLASSIC,
    GROUP_SHADES_WITH_ACCESSORIES
}
