/*
 * Builds a shade theme link by handing its ids, reference, categories and family to
 * BaseThemeLinks.
 */
package com.talrerel.osmose.core.model.objects.server;

import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Link between a shade theme, a zone and a shade.
 */
public class ThemeLink extends BaseThemeLinks {
    public ThemeLink(
            final long id,
            final long themeId,
            final long zoneId,
            final long shadeId,
            @Nullable final String shadeReference,
            final List<String> shadeCategories,
            @Nullable final String shadeFamily
    ) {
        // A shade link never has an incremental anchor id, so false is always passed for it.
        super(id, themeId, zoneId, shadeId, false, shadeReference, shadeCategories, shadeFamily);
    }
}
