/*
 * Theme for assembly items, tied to accessory parts and to the catalog's assembly-theme sorting.
 * When no display price is set it shows the raw price, and it uses its own price only when a raw
 * price exists.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.common.Pair2;

import java.math.BigDecimal;

public class AssemblyTheme extends BaseTheme<AssemblyThemeLink> {
    public AssemblyTheme(AssemblyThemeTempData tempData) {
        super(tempData);
    }

    @Override
    public ModelType associatedPartType() {
        return ModelType.accessory;
    }

    @Override
    public BigDecimal displayPrice() {
        return displayPrice == null ? rawPrice() : displayPrice;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("accessorization::theme", id());
    }

    @Override
    public SortingOrder sortingOrder(ItemSorting sorting) {
        return sorting.assemblyThemes;
    }

    @Override
    public boolean useThemePrice() {
        return rawPrice() != null;
    }

    @Override
    public AssemblyTheme copy() {
        // A copy is rebuilt from a fresh temp data filled from this theme, then gets the extra
        // info that the temp data does not carry.
        AssemblyThemeTempData tempData = new AssemblyThemeTempData();
        fillTempData(tempData);
        AssemblyTheme copy = new AssemblyTheme(tempData);
        copyExtraInfoIn(copy);
        return copy;
    }

    public static class AssemblyThemeTempData extends BaseTheme.BaseThemeTempData {}
}
