/*
 * Holds the kind, label and position of a search-view element. Equality and hashing use kind and
 * position, ordering uses position alone, and subclasses supply reset.
 */
package com.talrerel.osmose.core.model.objects.runtime.search;

import app.common.CommonUtils;

import java.io.Serializable;

/**
 * This class defines an element of a search view.
 *
 */
public abstract class SearchItem implements Serializable, Comparable<SearchItem> {

    public enum SearchItemType {
        BASIC,
        MULTIPLE,
        MULTIPLE_SUBITEM,
        SEPARATOR,
        STRING
    }

    private final SearchItemType type;

    /**
     * Field's label
     */
    private final String label;
    /**
     * Sort key and, together with the type, the identity of the item; the label plays no part in
     * either.
     */
    public final long position;

    public SearchItem(SearchItemType type, long position, String label) {
        this.type = type;
        this.label = label;
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SearchItem)) {
            return false;
        }
        SearchItem item = (SearchItem) obj;

        if (!type().equals(item.type())) {
            return false;
        }
        return position == item.position;
    }

    @Override
    public int hashCode() {
        return CommonUtils.combineHash(
            CommonUtils.combineHash(0, type),
            position
        );
    }

    public String label() {
        return label;
    }

    public SearchItemType type() {
        return type;
    }

    /**
     * Clears the recorded criteria
     */
    public abstract void reset();

    /**
     * Items at the same position compare as equal whatever their type, which decides what a sorted
     * set such as TreeSet keeps.
     */
    @Override
    public int compareTo(SearchItem other) {
        return Long.valueOf(position).compareTo(other.position);
    }
}
