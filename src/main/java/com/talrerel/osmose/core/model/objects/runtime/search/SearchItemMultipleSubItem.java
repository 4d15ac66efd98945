/*
 * One row of a multiple-choice search field, tied to a tag and labelled with the tag's categorized
 * name. Its selection is read from the parent's map and not stored here.
 */
package com.talrerel.osmose.core.model.objects.runtime.search;

import com.talrerel.osmose.core.model.objects.server.ServerTag;

public class SearchItemMultipleSubItem extends SearchItem {

    private final SearchItemMultiple parent;

    private final ServerTag tag;

    private final boolean isDefault;


    public SearchItemMultipleSubItem(
        SearchItemMultiple parent,
        ServerTag tag,
        long position
    ) {
        this(parent, tag, position, false);
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Delegates to the parent, so the result follows setSelected, loadSelection and reset at once.
     */
    public boolean isSelected() {
        return parent.isSelected(this);
    }

    public SearchItemMultiple parent() {
        return parent;
    }

    /**
     * Selection lives in the parent, whose reset clears it.
     */
    @Override
    public void reset() {
        // Do nothing
    }

    public ServerTag tag() {
        return tag;
    }

    public SearchItemMultipleSubItem(
        SearchItemMultiple parent,
        ServerTag tag,
        long position,
        boolean isDefault
    ) {
        super(
            SearchItemType.MULTIPLE_SUBITEM,
            position,
            tag.nameWhenCategorized()
        );
        this.parent = parent;
        this.tag = tag;
        this.isDefault = isDefault;
    }
}
