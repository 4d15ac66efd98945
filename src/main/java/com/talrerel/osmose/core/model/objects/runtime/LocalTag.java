/*
 * Represents a tag with an id, a name and a category. equals and hashCode use all three fields.
 * compareTo orders by category, then name, then id, so tags group by category when sorted.
 * ProjectTagCategory pairs each category with the string stored as its dbValue.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.interfaces.Tag;

import app.common.CommonUtils;

public class LocalTag implements Tag, Comparable<LocalTag> {

    private long id;
    private String name;
    private final String tagCategory;

    public LocalTag(final String name, final String category) {
        // A tag built from a name and category alone gets -1 as its id.
        this(-1L, name, category);
    }

    public final String category() {
        return tagCategory;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        // Requires the exact class, so a subclass with the same fields is not equal.
        if (o == null || getClass() != o.getClass())
            return false;

        LocalTag localTag = (LocalTag) o;

        if (id != localTag.id())
            return false;
        if (!CommonUtils.equalsNullSafe(tagCategory, localTag.tagCategory))
            return false;
        return CommonUtils.equalsNullSafe(name, localTag.name);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash = CommonUtils.combineHash(hash, id);
        hash = CommonUtils.combineHash(hash, tagCategory);
        hash = CommonUtils.combineHash(hash, name);
        return hash;
    }

    @Override
    public final long id() {
        return id;
    }

    @Override
    public final String name() {
        return name;
    }

    /**
     * id and name are mutable and both feed hashCode. Changing either while the tag is in a
     * hash-based collection leaves it filed under its old hash.
     */
    public final void setId(final long id) {
        this.id = id;
    }

    public final void setName(final String name) {
        this.name = name;
    }


    // region Constructors.

    public LocalTag(final long id, final String name, final String category) {
        super();
        this.id = id;
        this.tagCategory = category;
        this.name = name;
    }

    public enum ProjectTagCategory {
        CUSTOMER_NAME("customer_name"),
        USER_LOGIN("user_login"),
        CUSTOM("custom");

        public final String dbValue;

        ProjectTagCategory(final String dbValue) {
            this.dbValue = dbValue;
        }

    }
    //endregion

    @Override
    public int compareTo(final LocalTag other) {
        int result = CommonUtils.compareStrings(tagCategory, other.tagCategory);
        if (result == 0) {
            result = CommonUtils.compareStrings(name, other.name);
        }
        if (result == 0) {
            // The id only decides the order when category and name both compare equal.
            result = CommonUtils.compareNullSafe(Long.valueOf(id), Long.valueOf(other.id));
        }
        return result;
    }

}
