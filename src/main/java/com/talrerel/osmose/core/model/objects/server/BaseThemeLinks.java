/*
 * Holds one immutable link tying a theme id, a target id and an item id together with the item's
 * reference, categories and family. Identity is the link id plus the exact runtime class, and
 * BaseTheme reads itemFamily from its links to derive the theme's family.
 */
package com.talrerel.osmose.core.model.objects.server;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * Link between a theme, a target and an item.
 */
public abstract class BaseThemeLinks implements Serializable {
    private final long id, themeId, targetId;
    private final boolean hasIncrementalAnchorId;
    @Nullable private final String itemReference;
    private final long itemId;
    /**
     * Stored as given, without copying, so changes the caller makes to this list show through
     * itemCategories().
     */
    private final List<String> itemCategories;
    @Nullable
    private final String itemFamily;

    public BaseThemeLinks(
            final long id,
            final long themeId,
            final long targetId,
            final long itemId,
            final boolean hasIncrementalAnchorId,
            @Nullable final String itemReference,
            final List<String> itemCategories,
            @Nullable final String itemFamily
    ) {
        this.id = id;
        this.themeId = themeId;
        this.targetId = targetId;
        this.hasIncrementalAnchorId = hasIncrementalAnchorId;
        this.itemReference = itemReference;
        this.itemId = itemId;
        this.itemCategories = itemCategories;
        this.itemFamily = itemFamily;
    }

    /* ****************************************************************************************************************
     * Utils.
     * ************************************************************************************************************** */

    @Override
    public boolean equals(Object o) {
        // A subclass instance with the same id is not equal; hashCode truncates the same id to
        // int, so equal links hash alike.
        if (o == null || o.getClass() != getClass()) return false;
        return ((BaseThemeLinks) o).id() == this.id();
    }

    @Override
    public int hashCode() {
        return (int) id();
    }

    /* ****************************************************************************************************************
     * Getters & Setters.
     * ************************************************************************************************************** */

    public long id() {
        return id;
    }

    public long themeId() {
        return themeId;
    }

    public long targetId() {
        return targetId;
    }

    public boolean hasIncrementalAnchorId() {
        return hasIncrementalAnchorId;
    }

    @Nullable
    public String itemReference() {
        return itemReference;
    }

    public long itemId() {
        return itemId;
    }

    public List<String> itemCategories() {
        return itemCategories;
    }

    @Nullable
    public String itemFamily() {
        return itemFamily;
    }

}
