/*
 * A node in a tree of shade categories: each one knows its parent and a set of direct children,
 * and two categories are the same when their ids match. nameWithParents walks up through parent
 * links, and childrenWithAllChildren recurses down through the children, which are attached after
 * construction by setChildren. compareTo treats equal ids as equal; otherwise the catalog's shade
 * category sorting decides, with the id order as the fallback. The photo, the shade count and the
 * children are the mutable state, and copy carries all three to a new instance.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Joiner;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.common.CommonUtils;
import app.common.Pair2;
import app.common.ScalePolicy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShadeCategory implements Serializable, Comparable<ShadeCategory>, PhotoableSingle, ItemSorting.Sortable {
    public static final long CATEGORY_ROOT_ID = -1L;
    /**
     * Equality and hashing by id mean two category objects with the same id occupy one slot.
     */
    private final Set<ShadeCategory> categoryChildren = new HashSet<>();
    private final long id;
    private final String name;
    private final String reference;
    private final Catalog catalog;
    private final ShadeCategory parent;
    private final long position;
    private final ScalePolicy photoStyle;
    private SortingOrder cachedSorting;
    private Photo photo;
    /**
     * Stays null until setShadeCount is called. copy only carries it over when it has been set.
     */
    private Integer shadeCount;

    public ShadeCategory(ShadeCategoryTempData tempData) {
        this.id = tempData.id;
        this.name = tempData.name;
        this.reference = tempData.reference;
        this.catalog = tempData.catalog;
        this.parent = tempData.parent;
        this.position = tempData.position;
        this.photoStyle = tempData.photoStyle;
    }

    private static void addShadeCategoryChildren(Set<ShadeCategory> shadeCategories, ShadeCategory category) {
        // Each category adds itself and then recurses into its children, so the result includes
        // the starting category. A category reached twice is stored once.
        shadeCategories.add(category);

        for (ShadeCategory subcategory : category.children()) {
            addShadeCategoryChildren(shadeCategories, subcategory);
        }

    }

    private Set<ShadeCategory> children() {
        return this.categoryChildren;
    }

    private SortingOrder sortingOrder() {
        if (this.cachedSorting == null) {
            this.cachedSorting = this.catalog.sorting().shadeCategories;
        }

        // Cached after the first catalog lookup. A null order from the catalog falls back to
        // NAME_ASC and is looked up again on the next call.
        return this.cachedSorting != null ? this.cachedSorting : SortingOrder.NAME_ASC;
    }

    public Catalog catalog() {
        return this.catalog;
    }

    public final Set<ShadeCategory> childrenWithAllChildren() {
        Set<ShadeCategory> shadeCategories = new HashSet<>();
        addShadeCategoryChildren(shadeCategories, this);
        return shadeCategories;
    }

    public final ShadeCategory copy() {
        ShadeCategoryTempData tempData = new ShadeCategoryTempData();
        tempData.id = this.id;
        tempData.name = this.name;
        tempData.reference = this.reference;
        tempData.catalog = this.catalog;
        tempData.parent = this.parent;
        tempData.position = this.position;
        tempData.photoStyle = this.photoStyle;
        ShadeCategory copy = new ShadeCategory(tempData);
        copy.setPhoto(this.photo);
        if (this.shadeCount != null) {
            copy.setShadeCount(this.shadeCount);
        }

        // The copy gets a new set holding the same child objects. The children themselves are not
        // copied.
        copy.categoryChildren.addAll(this.categoryChildren);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Only instances whose class is exactly ShadeCategory can be equal, and they are compared
        // by id alone.
        return o != null && o.getClass() == ShadeCategory.class ? ((ShadeCategory)o).id() == this.id() : false;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("shadecategory", this.id());
    }

    @Override
    public int hashCode() {
        return CommonUtils.combineHash(0, this.id);
    }

    public long id() {
        return this.id;
    }

    public String name() {
        return this.name;
    }

    public final String nameWithParents() {
        List<String> names = new ArrayList<>();
        ShadeCategory current = this;

        do {
            // Empty names are skipped, so an unnamed root above "Paint" and "Blues" yields
            // "Paint/Blues" rather than "/Paint/Blues".
            if (!current.name().isEmpty()) {
                names.add(0, current.name());
            }

            current = current.parent();
        } while(current != null);

        return Joiner.on('/').join(names);
    }

    public final ShadeCategory parent() {
        return this.parent;
    }

    @Override
    public Photo photo() {
        return this.photo;
    }

    public ScalePolicy photoStyle(boolean withParents) {
        // withParents picks the catalog's shade photo style, otherwise the catalog's shade
        // category style. ScalePolicy.from then combines that default with this category's own
        // style.
        ScalePolicy catalogPolicy = withParents ? this.catalog.shadesPhotoStyle() : this.catalog.shadeCategoriesPhotoStyle();
        return ScalePolicy.from(catalogPolicy, this.photoStyle);
    }

    public long position() {
        return this.position;
    }

    public String reference() {
        return this.reference;
    }

    public final void setChildren(Set<ShadeCategory> shadeCategories) {
        // Adds to the existing children rather than replacing them, so repeated calls accumulate.
        this.categoryChildren.addAll(shadeCategories);
    }

    @Override
    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public final void setShadeCount(Integer shadeCount) {
        this.shadeCount = shadeCount;
    }

    public final Integer shadeCount() {
        return this.shadeCount;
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
        return BigDecimal.ZERO;
    }

    public final int subcategoriesCount() {
        return this.categoryChildren.size();
    }

    @Override
    public String toString() {
        return this.name + "(" + this.id + ")";
    }

    @Override
    public int compareTo(ShadeCategory other) {
        // The first comparison is on id, and equal ids return 0 without consulting the catalog.
        // Otherwise the catalog order decides, and the id result is used only if that order ties.
        int comparePosition = CommonUtils.compareNullSafe(this.id, other.id);
        if (comparePosition != 0) {
            int compareSorting = ItemSorting.compare(this, other, this.sortingOrder());
            if (compareSorting != 0) {
                return compareSorting;
            }
        }

        return comparePosition;
    }

    @Override
    public String sortingFamily() {
        return "";
    }

    public static class ShadeCategoryTempData {
        public long id;
        public String name;
        public String reference;
        public Catalog catalog;
        public ShadeCategory parent;
        public long position;
        public ScalePolicy photoStyle;

        public ShadeCategoryTempData() {
        }

        public final void initAsEmpty() {
            this.id = 0L;
            this.name = "";
            this.reference = "";
            this.photoStyle = ScalePolicy.FIT_CENTER;
            // A fresh Catalog built from empty temp data gives catalog(), photoStyle and the
            // sorting lookup an object to call. The null parent makes this a top-level category.
            Catalog.CatalogTempData fakeCatalogTempData = new Catalog.CatalogTempData();
            fakeCatalogTempData.initAsEmpty();
            this.catalog = new Catalog(fakeCatalogTempData);
            this.parent = null;
            this.position = 0L;
        }
    }
}
