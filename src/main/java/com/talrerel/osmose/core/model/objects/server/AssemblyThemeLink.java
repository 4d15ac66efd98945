/*
 * Builds a theme link for assemblies by handing its ids, anchor flag, accessory reference and
 * accessory family to BaseThemeLinks.
 */
package com.talrerel.osmose.core.model.objects.server;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

/**
 * Link between an assembly theme, an assembly location and an accessory.
 */
public class AssemblyThemeLink extends BaseThemeLinks {
    public AssemblyThemeLink(
            final long id,
            final long themeId,
            final long locationId,
            final long accessoryId,
            final boolean hasIncrementalAnchorId,
            @Nullable final String accessoryReference,
            @Nullable final String accessoryFamily
    ) {
        // Assembly links carry no categories, so the base gets a new empty list rather than null.
        super(id, themeId, locationId, accessoryId, hasIncrementalAnchorId, accessoryReference,
                new ArrayList<String>(), accessoryFamily);
    }
}
