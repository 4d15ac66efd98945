/*
 * Represents one node of a catalog's category tree, built from CategoryTempData and holding its
 * parent and catalog, a mutable set of child categories and an optional photo. Identity rests on
 * the numeric id alone: equals, hashCode and the first step of compareTo all use it. Ordering
 * defers to ItemSorting with the catalog's category sorting, combined with the parent's
 * childrenSorting when both categories share a parent. The photo style is derived from the
 * catalog's category style and the category's own value.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.common.CommonUtils;
import app.common.Pair2;
import app.common.ScalePolicy;
import app.text.TextChecks;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Category implements Serializable, Comparable<Category>, PhotoableSingle, ItemSorting.Sortable {
    public static final long CATEGORY_ROOT_ID = -1;

    public static class CategoryTempData {
        public long id;
        public String reference;
        public String name;
        public long parentId;
        public Category parent;
        public String shortName;
        public String url;
        public boolean hasFurnitures;
        public boolean hasCaptures;
        public boolean isMainCategory;
        public Catalog catalog;
        public long position;
        public String subtitle;
        public ScalePolicy photoStyle;
        public ParametricEntryPoint parametricEntryPoint;
        public SortingOrder childrenSorting;
    }

    /**
     * Set after construction through setPhoto; null until then.
     */
    private Photo photo;

    private final long id;
    public final String reference;
    private final String name;

    private final long parentId;
    private final Category parent;

    private final Catalog catalog;
    private final String shortName;
    private final String subtitle;
    private final String url;

    private final boolean hasFurnitures;
    private final boolean hasCaptures;
    private final boolean isMainCategory;
    private final long position;

    private final ScalePolicy photoStyle;
    private final ParametricEntryPoint parametricEntryPoint;
    private final SortingOrder childrenSorting;

    /**
     * Filled through addCategoryChildren. Because equals and hashCode use only the id, adding a
     * category whose id is already present keeps the existing element.
     */
    private final Set<Category> categoryChildren = new HashSet<>();

    public Category(final CategoryTempData tempData) {
        this.id = tempData.id;
        this.reference = tempData.reference;
        this.name = tempData.name;
        this.parentId = tempData.parentId;
        this.hasFurnitures = tempData.hasFurnitures;
        this.hasCaptures = tempData.hasCaptures;
        this.isMainCategory = tempData.isMainCategory;
        this.catalog = tempData.catalog;
        this.parent = tempData.parent;
        this.position = tempData.position;
        this.shortName = tempData.shortName;
        this.subtitle = tempData.subtitle;
        this.photoStyle = tempData.photoStyle;
        this.parametricEntryPoint = tempData.parametricEntryPoint;
        this.childrenSorting = tempData.childrenSorting;
        this.url = tempData.url;
    }

    /**
     * Taken from the catalog on first use. If the catalog yields null, the field stays null, so
     * the lookup repeats on each call and NAME_ASC is used.
     */
    private SortingOrder cachedSorting;

    private SortingOrder sortingOrder() {
        if (cachedSorting == null) {
            cachedSorting = this.catalog.sorting().categories;
        }
        return (cachedSorting != null) ? cachedSorting : SortingOrder.NAME_ASC;
    }

    public Catalog catalog() {
        return this.catalog;
    }

    public String getName() {
        return this.name;
    }

    public long getParentId() {
        return this.parentId;
    }

    public Category parent() {
        return this.parent;
    }

    public String getShortName() {
        return this.shortName;
    }

    public String url() {
        return this.url;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public boolean hasFurnitures() {
        return this.hasFurnitures;
    }

    public boolean hasCaptures() {
        return this.hasCaptures;
    }

    /**
     * True when the category directly holds furnitures, captures or both.
     */
    public boolean hasChildItems() {
        return this.hasFurnitures || this.hasCaptures;
    }

    public boolean isMainCategory() {
        return this.isMainCategory;
    }

    public long id() {
        return this.id;
    }

    public long getPosition() {
        return this.position;
    }

    public void addCategoryChildren(final Collection<Category> products) {
        this.categoryChildren.addAll(products);
    }

    /**
     * Returns the live set, so a caller's changes affect this category.
     */
    public Set<Category> categoryChildren() {
        return this.categoryChildren;
    }

    public SortingOrder childrenSorting() {
        return this.childrenSorting;
    }

    @Override
    public boolean equals(final Object obj) {
        // Requires the exact class, so a subclass instance never equals a Category even with the
        // same id.
        if (obj == null || obj.getClass() != Category.class) {
            return false;
        }
        final Category that = (Category) obj;
        return that.id() == this.id();
    }

    @Override
    public int hashCode() {
        return CommonUtils.combineHash(0, id);
    }

    @Override
    public Photo photo() {
        return this.photo;
    }

    @Override
    public void setPhoto(final Photo proPhotoRel) {
        this.photo = proPhotoRel;
    }

    @Override
    public String sortingFamily() {
        // Every category returns the same empty family, so the family never separates two
        // categories.
        return "";
    }

    @Override
    public int compareTo(final Category that) {
        // Identical ids compare as 0 before any sorting is looked at.
        int idDiff = CommonUtils.compareNullSafe(this.id, that.id);
        if (idDiff == 0) return idDiff;
        int diff;
        // When only one side has a parent, compareNullSafe on the parents decides the order. The
        // sorting step runs only when both parents compare equal.
        if (this.parent != null || that.parent != null) {
            diff = CommonUtils.compareNullSafe(this.parent, that.parent);
            if (diff == 0) {
                // Siblings are ordered by this category's catalog sorting together with the
                // parent's childrenSorting.
                diff = ItemSorting.compare(
                        this, that, this.sortingOrder(), this.parent.childrenSorting());
            }
        } else {
            diff = ItemSorting.compare(this, that, this.sortingOrder());
        }
        // A tie in sorting falls back to the id order, so categories with different ids never
        // compare as 0. Example: siblings with ids 3 and 8 and equal sort keys give a negative
        // result for 3 against 8.
        return diff != 0 ? diff : idDiff;
    }

    @Override
    public String sortingName() {
        return this.name;
    }

    @Override
    public long sortingPosition() {
        return this.position;
    }

    @Override
    public BigDecimal sortingPrice() {
        // Categories carry no price, so a constant zero makes price-based orders tie and fall back
        // to other keys.
        return BigDecimal.ZERO;
    }

    public boolean hasUrl() {
        return TextChecks.hasText(url);
    }

    public ParametricEntryPoint parametricEntryPoint() {
        return parametricEntryPoint;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("category", id());
    }

    public ScalePolicy photoStyle() {
        // Combines the catalog's category photo style with this category's own value through
        // ScalePolicy.from.
        return ScalePolicy.from(this.catalog.categoryPhotoStyle(), this.photoStyle);
    }
}
