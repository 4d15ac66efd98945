/*
 * Models one entry of a sectioned chooser list: an empty slot, a section header with text, a part,
 * or a theme, each tagged with a section number and optionally linked to the header item it sits
 * under. Sorting goes by section, then by header, then by type rank, then by the part or theme
 * itself, so a section's header comes before its parts. Equality and hashing use the same six
 * fields, and the photo path is resolved lazily and cached.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.Theme;

import app.common.CommonUtils;

import java.io.Serializable;

public class DorraRenItem implements Serializable, Comparable<DorraRenItem> {

    public enum DorraRenItemType {
        EMPTY,
        HEADER,
        PART_ITEM,
        THEME_ITEM
    }

    private final long section;

    /**
     * Header item this entry belongs to; null until setSectionHeader is called, and it takes part
     * in equals, hashCode and compareTo.
     */
    private DorraRenItem sectionHeader;

    private final DorraRenItemType type;

    /**
     * Cached path or URL, filled from rawPhoto by photo() or set directly by setPhoto; it is not
     * part of equality or hashing.
     */
    private String mainPhoto;

    private Photo rawPhoto;

    private String text;

    private BasePart<?> part;

    private Theme theme;


    public DorraRenItem(long section) {
        this(section, DorraRenItemType.EMPTY, null);
    }

    public DorraRenItem(long section, BasePart<?> part) {
        // part.photo() is read before the part is stored, so a null part throws a
        // NullPointerException here.
        this(section, DorraRenItemType.PART_ITEM, part.photo());
        this.part = part;
    }

    /**
     *
     * @param section for a given header, this item corresponds to that header
     * @param text for this part chooser item
     */
    public DorraRenItem(long section, String text) {
        this(section, DorraRenItemType.HEADER, null);
        this.text = text;
    }

    public DorraRenItem(Theme theme) {
        // Theme items always get section 0, so they are ordered alongside any other items given
        // that section number.
        this(0, DorraRenItemType.THEME_ITEM, theme.photo());
        this.theme = theme;
    }

    public DorraRenItem(long section, DorraRenItemType type, Photo mainPhoto) {
        this.section = section;
        this.type = type;
        this.rawPhoto = mainPhoto;
    }

    public Optionable asOptionable() {
        // Returns the part only when it implements Optionable; headers, themes and empty items
        // yield null.
        if (part == null || !(part instanceof Optionable)) {
            return null;
        }
        return (Optionable) part;
    }

    @Override
    public boolean equals(Object other) {
        // Requires the exact class, so an instance of a subclass never equals a DorraRenItem.
        if (other == null || other.getClass() != DorraRenItem.class) {
            return false;
        }
        DorraRenItem otherChooser = (DorraRenItem) other;
        if (!this.type.equals(otherChooser.type)) {
            return false;
        }

        if (section != otherChooser.section) {
            return false;
        }

        if (!CommonUtils.equalsNullSafe(sectionHeader, otherChooser.sectionHeader)) {
            return false;
        }

        if (!CommonUtils.equalsNullSafe(text, otherChooser.text)) {
            return false;
        }

        if (!CommonUtils.equalsNullSafe(part, otherChooser.part)) {
            return false;
        }

        if (!CommonUtils.equalsNullSafe(theme, otherChooser.theme)) {
            return false;
        }

        // Please update hashCode method if new fields are added.
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps the two consistent; both
        // leave out the photo fields.
        int hash = 0;
        hash = CommonUtils.combineHash(hash, type);
        hash = CommonUtils.combineHash(hash, sectionHeader);
        hash = CommonUtils.combineHash(hash, section);
        hash = CommonUtils.combineHash(hash, part);
        hash = CommonUtils.combineHash(hash, theme);
        hash = CommonUtils.combineHash(hash, text);
        return hash;
    }

    /**
     * Only use against a part item.
     */
    public BasePart<?> part() {
        return part;
    }

    public String photo() {
        // Resolves the path from rawPhoto once and caches it. With no raw photo it returns null
        // and tries again on later calls.
        if (mainPhoto == null) {
            mainPhoto = rawPhoto != null ? Model.files().filePathOrUrl(rawPhoto.asDocument()) : null;
        }
        return mainPhoto;
    }

    public void setPhoto(Photo photo) {
        // Overwrites only the cached path; rawPhoto stays as constructed, so after a null argument
        // the next photo() call resolves rawPhoto again.
        mainPhoto = photo != null ? Model.files().filePathOrUrl(photo.asDocument()) : null;
    }

    public DorraRenItem sectionHeader() {
        return sectionHeader;
    }

    public long sectionNumber() {
        return section;
    }

    public void setSectionHeader(DorraRenItem sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    /**
     * Only use against a header item.
     */
    public String text() {
        return text;
    }

    public Theme theme() {
        return theme;
    }

    @Override
    public String toString() {
        // The output is the type name followed directly by the part or theme text, for example
        // PART_ITEM followed by the part's toString, with no separator.
        StringBuilder builder = new StringBuilder(type.name());
        switch (type) {
            case EMPTY:
                // fall through
            case HEADER:
                break;
            case PART_ITEM:
                builder.append(part);
                break;
            case THEME_ITEM:
                builder.append(theme);
                break;
            default:
                break;
        }
        return builder.toString();
    }

    public DorraRenItemType type() {
        return type;
    }

    @Override
    public int compareTo(DorraRenItem another) {
        if (section != another.section) {
            return Long.compare(section, another.section);
        }
        // Within one section, items are grouped by their header item before their type is
        // considered.
        int headerComparison = CommonUtils.compareNullSafe(sectionHeader, another.sectionHeader);
        if (headerComparison != 0) {
            return headerComparison;
        }
        // Different types rank EMPTY, HEADER, PART_ITEM, THEME_ITEM. For example, a HEADER
        // compared with a PART_ITEM returns -1, which puts the header first.
        if (!type.equals(another.type)) {
            switch (type) {
                case EMPTY:
                    return -1;
                case HEADER:
                    if (another.type.equals(DorraRenItemType.EMPTY)) {
                        return 1;
                    } else {
                        return -1;
                    }
                case PART_ITEM:
                    if (another.type.equals(DorraRenItemType.THEME_ITEM)) {
                        return -1;
                    } else {
                        return 1;
                    }
                case THEME_ITEM:
                    return 1;
                default:
                    return 1;
            }
        }

        // For the same type, empty and header items tie, and header text is not compared; parts
        // and themes use their own ordering.
        switch (type) {
            case EMPTY:
                // fall through
            case HEADER:
                return 0;
            case PART_ITEM:
                return part().compareTo(another.part());
            case THEME_ITEM:
                return theme().compareTo(another.theme());
            default:
                return 0;
        }
    }
}
