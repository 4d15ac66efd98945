/*
 * Abstract base for items placed under a category, holding the shared id, name, position, parent
 * and catalog. Subclasses supply the ChildType, their sorting order, name and main photo. Equality
 * requires the same runtime class and id, plus whatever equalsInternal adds. compareTo orders by
 * id and type first, then lets the catalog-derived sorting refine that order unless the two sides
 * differ in both order and type.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.common.CommonUtils;

import java.io.Serializable;

public abstract class CategoryChild implements Serializable, Comparable<CategoryChild>, ItemSorting.Sortable {
    public static abstract class CategoryChildTempData {
        public long id;
        public String name;
        public long position;
        public Category parent;
        public Catalog catalog;

        /**
         * Sets a placeholder state: id -1, empty name, no parent and a Catalog built from empty
         * catalog data.
         */
        public void initAsEmpty() {
            this.id = -1;
            this.name = "";
            this.position = 0;
            this.parent = null;

            final Catalog.CatalogTempData emptyCatalogTempData = new Catalog.CatalogTempData();
            emptyCatalogTempData.initAsEmpty();
            this.catalog = new Catalog(emptyCatalogTempData);
        }
    }

    private final ChildType type;
    private final long id;
    public final String name;
    private final Category parent;
    private final long position;
    private final Catalog catalog;
    private SortingOrder cachedSorting;

    /**
     * Caches the order the subclass picks from this catalog's sorting. A null result is retried on
     * each call and replaced by NAME_ASC.
     */
    private SortingOrder sortingOrderInternal() {
        if (cachedSorting == null) {
            cachedSorting = sortingOrder(catalog.sorting());
        }
        return (cachedSorting != null) ? cachedSorting : SortingOrder.NAME_ASC;
    }

    public CategoryChild(final ChildType type, final CategoryChildTempData tempData) {
        this.type = type;
        this.id = tempData.id;
        this.name = tempData.name;
        this.position = tempData.position;
        this.catalog = tempData.catalog;

        this.parent = tempData.parent;
    }

    public abstract SortingOrder sortingOrder(final ItemSorting itemSorting);

    public abstract String mainPhoto();

    public String schematicPhoto() {
        return null;
    }

    public abstract String name();

    public final ChildType type() {
        return this.type;
    }

    public final long id() {
        return this.id;
    }

    public final Category parent() {
        return this.parent;
    }

    public final Catalog catalog() {
        return this.catalog;
    }

    /**
     * Hook for subclasses to add equality checks beyond class and id; the default adds none.
     */
    public boolean equalsInternal(final CategoryChild that) {
        return true;
    }

    /**
     * Writes this child's shared values into data; subclass-specific fields are not touched here.
     */
    public void prepareForCopy(CategoryChildTempData data) {
        data.id = this.id;
        data.name = this.name;
        data.position = this.position;
        data.parent = this.parent;
        data.catalog = this.catalog;
    }

    @Override
    public final int hashCode() {
        // Mixes type and id, while equals checks class and id.
        return CommonUtils.combineHash(CommonUtils.combineHash(0, type), id);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        } else if (obj.getClass() != this.getClass()) {
            return false;
        } else {
            final CategoryChild that = (CategoryChild) obj;
            if (!CommonUtils.equalsNullSafe(this.id, that.id)) {
                return false;
            } else {
                return equalsInternal(that);
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public final String sortingName() {
        // Uses the overridable name() rather than the name field, so subclasses decide the sort
        // name.
        return name();
    }

    @Override
    public long sortingPosition() {
        return position;
    }

    private boolean disableParentSorting;

    public final void disableParentSorting() {
        // Once set, compareTo ignores the parent's childrenSorting for this object, and nothing
        // clears the flag.
        this.disableParentSorting = true;
    }

    @Override
    public String sortingFamily() {
        return "";
    }

    @Override
    public int compareTo(final CategoryChild that) {
        // diff holds the id order, or the type order when ids match, and serves as the final
        // fallback when sorting ties.
        int diff = CommonUtils.compareNullSafe(this.id, that.id);
        if (diff == 0) {
            diff = CommonUtils.compareNullSafe(this.type, that.type);
        }
        // Same id and same type compare as 0 without consulting any sorting.
        if (diff != 0) {
            SortingOrder order = this.sortingOrderInternal();
            // Children that differ in both type and sorting order are ordered by type alone.
            // Example: if this uses NAME_ASC, the other uses a different order and their types
            // differ, the result is the type comparison.
            if (!order.equals(that.sortingOrderInternal()) && !this.type.equals(that.type)) {
                diff = CommonUtils.compareNullSafe(this.type, that.type);
                order = null;
            }
            if (order != null) {
                int compare;
                // Parent sorting applies only when it is not disabled and a parent exists, and the
                // check looks at this side only.
                if (this.disableParentSorting || this.parent == null) {
                    compare = ItemSorting.compare(this, that, order);
                } else {
                    compare = ItemSorting.compare(this, that, order, this.parent.childrenSorting());
                }
                if (compare != 0) {
                    return compare;
                }
            }
        }
        return diff;
    }
}
