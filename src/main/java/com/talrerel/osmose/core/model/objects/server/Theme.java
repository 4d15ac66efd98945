/*
 * Theme specialises BaseTheme for shade parts: it is filed under the "theme" key, sorts by the
 * catalog's dressing theme order, and falls back to the raw price when no display price is set.
 * copy() builds the clone from temp data filled from this instance, then copies the extra
 * information onto the new object.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.common.Pair2;

import java.math.BigDecimal;

public class Theme extends BaseTheme<ThemeLink> {
    public Theme(final ThemeTempData themeTempData) {
        super(themeTempData);
    }

    @Override public ModelType associatedPartType() {
        return ModelType.shade;
    }

    @Override public BigDecimal displayPrice() {
        // If displayPrice is null the raw price is returned, which may itself be null.
        return displayPrice == null ? rawPrice() : displayPrice;
    }

    @Override public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("theme", id());
    }

    @Override public SortingOrder sortingOrder(final ItemSorting itemSorting) {
        return itemSorting.dressingThemes;
    }

    @Override public final boolean useThemePrice() {
        // The theme price is used whenever a raw price exists, whatever displayPrice holds.
        return rawPrice() != null;
    }

    @Override public final Theme       copy() {
        final ThemeTempData tempData = new ThemeTempData();
        fillTempData(tempData);
        final Theme ret = new Theme(tempData);
        copyExtraInfoIn(ret);
        return ret;
    }

    public static class ThemeTempData extends BaseThemeTempData {
    }
}
