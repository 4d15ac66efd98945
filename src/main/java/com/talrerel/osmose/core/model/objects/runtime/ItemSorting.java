/*
 * Holds one immutable SortingOrder per kind of item, copied from a mutable ItemSortingTempData
 * that callers fill first. For example, initAsEmpty sets every field to NAME_ASC. Static compare
 * methods order two Sortable items by a given order, optionally replaced by an override. A static
 * cache keeps the ProjectSorting fetched from the Model singleton until it is invalidated.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;

import app.common.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public final class ItemSorting implements Serializable {

    public final SortingOrder accessories;
    public final SortingOrder assemblyLocations;
    public final SortingOrder assemblyThemes;
    public final SortingOrder categories;
    public final SortingOrder dressingThemes;
    public final SortingOrder furnitures;
    public final SortingOrder furnitureVariants;
    public final SortingOrder serverCaptures;
    public final SortingOrder shades;
    public final SortingOrder shadeCategories;
    public final SortingOrder tags;
    public final SortingOrder videos;
    public final SortingOrder zones;

    /**
     * Copies each field, so later changes to the temp data do not affect this instance.
     */
    public ItemSorting(final ItemSortingTempData temp) {
        accessories = temp.accessories;
        assemblyLocations = temp.assemblyLocations;
        assemblyThemes = temp.assemblyThemes;
        categories = temp.categories;
        dressingThemes = temp.dressingThemes;
        furnitures = temp.furnitures;
        furnitureVariants = temp.furnitureVariants;
        serverCaptures = temp.serverCaptures;
        shades = temp.shades;
        shadeCategories = temp.shadeCategories;
        tags = temp.tags;
        videos = temp.videos;
        zones = temp.zones;
    }

    /**
     * Compare two {@link Sortable} objects using a given {@link SortingOrder}.
     *
     * @param x     One of the objects to compare.
     * @param y     The other object to compare.
     * @param order The sorting order to apply.
     * @return Standard comparison index.
     */
    public static int compare(final Sortable x, final Sortable y, final SortingOrder order) {
        return compareInternal(x, y, order, null);
    }

    /**
     * overrideOrder replaces order unless it is null or DEFAULT.
     */
    public static int compare(final Sortable x, final Sortable y, final SortingOrder order, final SortingOrder overrideOrder) {
        return compareInternal(x, y, order, overrideOrder);
    }

    private static int compareInternal(
        final Sortable x,
        final Sortable y,
        SortingOrder order,
        final SortingOrder overrideOrder
    ) {
        // A DEFAULT override falls back to order. If order itself is DEFAULT, no case matches and
        // the default branch throws IllegalArgumentException.
        if (overrideOrder != null && !overrideOrder.equals(SortingOrder.DEFAULT)) {
            order = overrideOrder;
        }
        final int result;
        switch (order) {
            case NAME_ASC: {
                result = CommonUtils.compareStrings(x.sortingName(), y.sortingName());
                break;
            }
            case NAME_DSC: {
                // Descending orders swap the arguments instead of negating the result.
                result = CommonUtils.compareStrings(y.sortingName(), x.sortingName());
                break;
            }
            case PRICE_ASC: {
                result = CommonUtils.compareNullSafe(x.sortingPrice(), y.sortingPrice());
                break;
            }
            case PRICE_DSC: {
                result = CommonUtils.compareNullSafe(y.sortingPrice(), x.sortingPrice());
                break;
            }
            // Family is the primary key and name breaks ties. For example, two items in the same
            // family are ordered by name alone.
            case FAMILY_ASC: {
                result = CommonUtils.compareStrings(x.sortingFamily(), y.sortingFamily());
                if (result == 0) {
                    return CommonUtils.compareStrings(x.sortingName(), y.sortingName());
                } else {
                    return result;
                }
            }
            case FAMILY_DSC: {
                result = CommonUtils.compareStrings(y.sortingFamily(), x.sortingFamily());
                if (result == 0) {
                    // The descending family order also reverses the name tie-break, so the whole
                    // ordering is reversed.
                    return CommonUtils.compareStrings(y.sortingName(), x.sortingName());
                } else {
                    return result;
                }
            }
            case POSITION: {
                // sortingPosition is a primitive long, so it is boxed before the null-safe
                // comparison.
                result = CommonUtils.compareNullSafe(x.sortingPosition(), y.sortingPosition());
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported sorting : " + order);
            }
        }
        return result;
    }

    //region Local Cache
    private static ProjectSorting projectSorting;

    public static void invalidateProjectSorting() {
        projectSorting = null;
    }

    public static ProjectSorting projectSorting() {
        if (projectSorting == null) {
            projectSorting = Model.instance().projectSorting();
        }
        return projectSorting;
    }
    //endregion


    //region Support
    public static final class ItemSortingTempData {
        public SortingOrder accessories;
        public SortingOrder assemblyLocations;
        public SortingOrder assemblyThemes;
        public SortingOrder categories;
        public SortingOrder dressingThemes;
        public SortingOrder furnitures;
        public SortingOrder furnitureVariants;
        public SortingOrder serverCaptures;
        public SortingOrder shades;
        public SortingOrder shadeCategories;
        public SortingOrder tags;
        public SortingOrder videos;
        public SortingOrder zones;

        /**
         * Sets every kind to NAME_ASC, giving a complete set of orders that can be passed straight
         * to the ItemSorting constructor.
         */
        public final void initAsEmpty() {
            accessories = SortingOrder.NAME_ASC;
            assemblyLocations = SortingOrder.NAME_ASC;
            assemblyThemes = SortingOrder.NAME_ASC;
            categories = SortingOrder.NAME_ASC;
            dressingThemes = SortingOrder.NAME_ASC;
            furnitures = SortingOrder.NAME_ASC;
            furnitureVariants = SortingOrder.NAME_ASC;
            serverCaptures = SortingOrder.NAME_ASC;
            shades = SortingOrder.NAME_ASC;
            shadeCategories = SortingOrder.NAME_ASC;
            tags = SortingOrder.NAME_ASC;
            videos = SortingOrder.NAME_ASC;
            zones = SortingOrder.NAME_ASC;
        }
    }

    public interface Sortable {
        String sortingName();

        long sortingPosition();

        BigDecimal sortingPrice();

        String sortingFamily();
    }
    // endregion

}
