/*
 * Builds the catalog's search setup from a flat set of flags and labels. Each predefined criterion
 * (name, reference, collection, provider and the three dimensions) becomes a ProductSheetField
 * whose search type is either enabled or DISABLED, generic fields are taken as given, and a
 * simple-search field is derived last. The constructor reuses one ProductSheetFieldTempData and
 * overwrites only what changes between fields, so the order of its steps fixes every field's id,
 * position and type. isSearchEnabled reports whether at least one field ended up searchable.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.furniture.SearchField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class CatalogSearchConfiguration implements Serializable {
    /**
     * Mutable holder filled before construction. Each flag picks the search type of the matching
     * predefined field, and each name becomes that field's searchName.
     */
    public static final class CatalogSearchConfigurationTemp {
        public boolean providerSearchEnabled;
        public String providerSearchName;
        public boolean collectionSearchEnabled;
        public String collectionSearchName;
        public boolean referenceSearchEnabled;
        public String referenceSearchName;
        public boolean nameSearchEnabled;
        public String nameSearchName;
        public boolean zSearchEnabled;
        public String zSearchName;
        public boolean ySearchEnabled;
        public String ySearchName;
        public boolean xSearchEnabled;
        public String xSearchName;
        /**
         * Generic fields already carry their own search type, and the constructor keeps this very
         * list instance rather than a copy.
         */
        public List<ProductSheetField> genericItems = new ArrayList<>();

        /**
         * Clears only the labels; the enabled flags and genericItems are left as they are.
         */
        public final void initAsEmpty() {
            this.providerSearchName = null;
            this.collectionSearchName = null;
            this.referenceSearchName = null;
            this.nameSearchName = null;
            this.zSearchName = null;
            this.ySearchName = null;
            this.xSearchName = null;
        }
    }

    public final ProductSheetField nameItem;
    public final ProductSheetField referenceItem;
    public final ProductSheetField collectionItem;
    public final ProductSheetField providerItem;
    public final ProductSheetField xItem;
    public final ProductSheetField yItem;
    public final ProductSheetField zItem;
    public final List<ProductSheetField> genericItems;
    public final ProductSheetField simpleSearch;
    /**
     * True when any predefined or generic field is searchable; the same value decides whether
     * simpleSearch is CONTAINS or DISABLED.
     */
    private final boolean isSearchEnabled;

    public final boolean isSearchEnabled() {
        return this.isSearchEnabled;
    }

    public CatalogSearchConfiguration(CatalogSearchConfigurationTemp tempData) {
        // One temp object is mutated and passed to every ProductSheetField constructor below, so
        // values not reassigned in a step (name, icon, units, type) carry over from the previous
        // step.
        ProductSheetField.ProductSheetFieldTempData data = new ProductSheetField.ProductSheetFieldTempData();
        data.type = FieldType.TEXT;
        data.name = "";
        data.icon = null;
        data.units = null;
        data.searchType = (tempData.nameSearchEnabled)
                ? FieldSearchType.CONTAINS : FieldSearchType.DISABLED;
        data.searchName = tempData.nameSearchName;
        // Predefined fields get consecutive negative ids starting at -7
        data.id = -7;
        data.position = -7;
        data.predefinedSearchField = SearchField.NAME;
        // Starts a running OR over all search types with the name field's state.
        boolean enabled = data.searchType.isEnabled();
        this.nameItem = new ProductSheetField(data);

        data.searchType = (tempData.referenceSearchEnabled)
                ? FieldSearchType.CONTAINS : FieldSearchType.DISABLED;
        data.searchName = tempData.referenceSearchName;
        ++data.id;
        ++data.position;
        data.predefinedSearchField = SearchField.REFERENCE;
        enabled |= data.searchType.isEnabled();
        this.referenceItem = new ProductSheetField(data);

        data.searchType = (tempData.collectionSearchEnabled)
                ? FieldSearchType.CONTAINS : FieldSearchType.DISABLED;
        data.searchName = tempData.collectionSearchName;
        ++data.id;
        ++data.position;
        data.predefinedSearchField = SearchField.COLLECTION;
        enabled |= data.searchType.isEnabled();
        this.collectionItem = new ProductSheetField(data);

        data.searchType = (tempData.providerSearchEnabled)
                ? FieldSearchType.CONTAINS : FieldSearchType.DISABLED;
        data.searchName = tempData.providerSearchName;
        ++data.id;
        ++data.position;
        data.predefinedSearchField = SearchField.PROVIDER;
        enabled |= data.searchType.isEnabled();
        this.providerItem = new ProductSheetField(data);

        // From here the type stays NUMERIC for x, y and z, and when enabled the dimensions use
        // MINMAX instead of CONTAINS.
        ++data.id;
        data.type = FieldType.NUMERIC;
        ++data.position;
        data.searchType = (tempData.xSearchEnabled)
                ? FieldSearchType.MINMAX : FieldSearchType.DISABLED;
        data.searchName = tempData.xSearchName;
        data.predefinedSearchField = SearchField.DIMENSION_X;
        enabled |= data.searchType.isEnabled();
        this.xItem = new ProductSheetField(data);

        data.searchType = (tempData.ySearchEnabled)
                ? FieldSearchType.MINMAX : FieldSearchType.DISABLED;
        data.searchName = tempData.ySearchName;
        ++data.id;
        ++data.position;
        data.predefinedSearchField = SearchField.DIMENSION_Y;
        enabled |= data.searchType.isEnabled();
        this.yItem = new ProductSheetField(data);

        data.searchType = (tempData.zSearchEnabled)
                ? FieldSearchType.MINMAX : FieldSearchType.DISABLED;
        data.searchName = tempData.zSearchName;
        ++data.id;
        ++data.position;
        data.predefinedSearchField = SearchField.DIMENSION_Z;
        enabled |= data.searchType.isEnabled();
        this.zItem = new ProductSheetField(data);

        // Generic items can only add to the flag, never turn it off. Example: all predefined flags
        // false plus one generic field with an enabled search type leaves enabled true.
        this.genericItems = tempData.genericItems;
        for (final ProductSheetField genericItem : this.genericItems) {
            enabled = (enabled | genericItem.searchType().isEnabled());
        }

        // Simple search is available as soon as any field is searchable
        data.type = FieldType.TEXT;
        // The type is set back to TEXT because the dimension steps left it NUMERIC.
        data.searchType = (enabled) ? FieldSearchType.CONTAINS : FieldSearchType.DISABLED;
        data.searchName = null;
        // After seven predefined fields starting at -7, this increment gives simpleSearch id and
        // position 0.
        ++data.id;
        ++data.position;
        data.predefinedSearchField = SearchField.SIMPLE_SEARCH;
        this.simpleSearch = new ProductSheetField(data);
        this.isSearchEnabled = enabled;
    }
}
