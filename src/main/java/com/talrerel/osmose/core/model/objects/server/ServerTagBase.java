/*
 * Base for single tags and tag groups that stores their catalog and kind and fixes equality,
 * hashing and ordering for every subclass. equals and hashCode are final and delegate to the
 * subclass methods simpleCompareTo and hashCodeInternal. compareTo first asks simpleCompareTo
 * whether two entries differ. Only then does it apply the catalog's tag sorting order, and it
 * falls back to the subclass result when that order reports a tie.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.math.BigDecimal;

public abstract class ServerTagBase implements Comparable<ServerTagBase>, ItemSorting.Sortable {
    private final Catalog catalog;
    private final ServerTagBase.ServerTagType type;
    private SortingOrder cachedSorting;

    public ServerTagBase(Catalog catalog, ServerTagBase.ServerTagType type) {
        this.catalog = catalog;
        this.type = type;
    }

    private SortingOrder sortingOrder() {
        if (this.cachedSorting == null) {
            // The catalog's tag order is read once and cached. If the catalog returns null, the
            // lookup is repeated on the next call and NAME_ASC is used meanwhile.
            this.cachedSorting = this.catalog.sorting().tags;
        }

        return this.cachedSorting != null ? this.cachedSorting : SortingOrder.NAME_ASC;
    }

    public final Catalog catalog() {
        return this.catalog;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null && o.getClass() == this.getClass()) {
            ServerTagBase other = (ServerTagBase)o;
            // Two entries are equal only when they have the same runtime class and simpleCompareTo
            // reports 0.
            return this.simpleCompareTo(other) == 0;
        } else {
            return false;
        }
    }

    public abstract int hashCodeInternal();

    @Override
    public final int hashCode() {
        return this.hashCodeInternal();
    }

    @Override
    public BigDecimal sortingPrice() {
        return BigDecimal.ZERO;
    }

    public final ServerTagBase.ServerTagType type() {
        return this.type;
    }

    @Override
    public int compareTo(ServerTagBase other) {
        int comparison = this.simpleCompareTo(other);
        // When simpleCompareTo gives 0, the result is 0 without consulting the catalog order,
        // which keeps compareTo in line with equals.
        if (comparison != 0) {
            int sortComparison = ItemSorting.compare(this, other, this.sortingOrder());
            if (sortComparison != 0) {
                return sortComparison;
            }
        }

        return comparison;
    }

    public abstract int simpleCompareTo(ServerTagBase other);

    public static enum ServerTagType {
        CATEGORIZED,
        SIMPLE
    }
}
