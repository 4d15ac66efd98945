/*
 * Models server tags whose name can carry a category as "category/leaf", and models groups of such
 * tags that share a category. ServerTag gets its category, display name and sorting name by
 * splitting at the first '/'. ServerTags collects tags of one category and throws for any other
 * category. Both supply simpleCompareTo and hashCodeInternal to ServerTagBase: within the same
 * class they compare sorting names, and against the other class a ServerTag returns 1 while
 * ServerTags returns -1. A ServerTag hashes by id, and a group hashes by its category and its tag
 * list.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.interfaces.Tag;

import app.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerTag extends ServerTagBase implements Tag {
    private final long id;
    private final String name;
    private final int position;

    public ServerTag(long id, String name, Catalog catalog, int position) {
        super(catalog, ServerTagBase.ServerTagType.SIMPLE);
        this.id = id;
        this.name = name;
        this.position = position;
    }

    public String categoryOrName() {
        if (this.isCategorized()) {
            // 47 is the '/' separator
            int index = this.name.indexOf(47);
            // For "Paint/Blue", indexOf returns 5 and the result is "Paint"; only the first '/'
            // counts, so "Paint/Matte/Blue" also gives "Paint".
            return this.name.substring(0, index);
        } else {
            return this.name == null ? "" : this.name;
        }
    }

    public String displayableFullName() {
        if (this.isCategorized()) {
            // Every '/' is replaced, so "Paint/Matte/Blue" displays as "Paint : Matte : Blue".
            // replaceAll takes a regex, but '/' has no special meaning in a regex.
            return this.name.replaceAll("/", " : ");
        } else {
            return this.name == null ? "" : this.name;
        }
    }

    @Override
    public int hashCodeInternal() {
        // The hash depends only on the id, combined with a seed of 0.
        return CommonUtils.combineHash(0, this.id);
    }

    @Override
    public long id() {
        return this.id;
    }

    public boolean isCategorized() {
        // A null name counts as uncategorized, so the name methods take their else branch and
        // return "" instead of dereferencing null.
        return this.name != null && this.name.contains("/");
    }

    @Override
    public String name() {
        return this.name;
    }

    public String nameWhenCategorized() {
        if (this.isCategorized()) {
            // 47 is the '/' separator
            int index = this.name.indexOf(47);
            // For "Paint/Blue", this is substring(6, 10), which gives "Blue". For "Paint/", both
            // bounds are 6 and the result is "".
            return this.name.substring(Math.min(index + 1, this.name.length()), this.name.length());
        } else {
            return this.name == null ? "" : this.name;
        }
    }

    public int position() {
        return this.position;
    }

    @Override
    public int simpleCompareTo(ServerTagBase other) {
        if (other.getClass().equals(this.getClass())) {
            // Tags of the same class compare by the part after the first '/'. An object of any
            // other class makes this tag return 1, so the tag ranks after it.
            return CommonUtils.compareStrings(this.sortingName(), other.sortingName());
        } else {
            return 1;
        }
    }

    @Override
    public String sortingName() {
        // Only the leaf is used, so "A/Red" and "B/Red" compare as equal in simpleCompareTo.
        return this.nameWhenCategorized();
    }

    @Override
    public long sortingPosition() {
        return (long)this.position();
    }

    @Override
    public String toString() {
        // The category prefix is dropped, so "Paint/Blue" prints as "Blue".
        return this.isCategorized() ? this.nameWhenCategorized() : this.name();
    }

    @Override
    public String sortingFamily() {
        return "";
    }

    public static class ServerTags extends ServerTagBase {
        private final String category;
        private final List<ServerTag> tags = new ArrayList<>();

        public ServerTags(ServerTag firstTag) {
            super(firstTag.catalog(), ServerTagBase.ServerTagType.CATEGORIZED);
            // The first tag fixes the group's category for good. An uncategorized first tag
            // contributes its whole name as the category.
            this.category = firstTag.categoryOrName();
            this.tags.add(firstTag);
        }

        public final void add(ServerTag tag) {
            // Each added tag must resolve to the same category. A group for "Paint" throws on
            // "Wood/Oak" and leaves its list unchanged.
            if (!tag.categoryOrName().equals(this.category)) {
                throw new IllegalArgumentException("Trying to add a tag with a different category ! Category is " + tag.categoryOrName() + ", should be : " + this.category);
            } else {
                this.tags.add(tag);
            }
        }

        public final String category() {
            return this.category;
        }

        @Override
        public int hashCodeInternal() {
            // The hash includes the tag list, so adding a tag changes it. A group held in a hashed
            // collection should not get further tags.
            return CommonUtils.combineHash(CommonUtils.combineHash(0, this.category), this.tags);
        }

        @Override
        public int simpleCompareTo(ServerTagBase other) {
            if (other.getClass().equals(this.getClass())) {
                // Groups compare by category name. Against any other class the result is -1, so
                // the group ranks before it.
                return CommonUtils.compareStrings(this.sortingName(), other.sortingName());
            } else {
                return -1;
            }
        }

        @Override
        public String sortingName() {
            return this.category();
        }

        // Lowest position among the grouped tags
        @Override
        public long sortingPosition() {
            // Integer.MIN_VALUE marks "nothing seen yet", and the first tag always replaces it.
            // For positions 4, 2 and 7 the result is 2. The constructor adds a tag, so the list is
            // never empty here.
            int minimumFound = -2147483648;

            for (ServerTag tag : this.tags) {
                if (tag.position() < minimumFound || minimumFound == -2147483648) {
                    minimumFound = tag.position();
                }
            }

            return (long)minimumFound;
        }

        public final List<ServerTag> tags() {
            return this.tags;
        }

        @Override
        public String sortingFamily() {
            return "";
        }
    }
}
