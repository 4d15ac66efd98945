/*
 * Pairs a server tag with an on/off state in a search list. The label comes from the tag's name,
 * loadSelection sets the state from a list of selected tag ids, and reset turns it off.
 */
package com.talrerel.osmose.core.model.objects.runtime.search;

import com.talrerel.osmose.core.model.objects.server.ServerTag;

import java.util.List;

/**
 * Entry for a single tag that can be switched on or off.
 */
public class SearchItemBasic extends SearchItem {

    private final ServerTag tag;

    private boolean selected;

    /**
     * The label is the tag's name.
     */
    public SearchItemBasic(ServerTag tag, long position) {
        // A null tag fails here, because its name is read before the field is set.
        super(SearchItemType.BASIC, position, tag.name());
        this.tag = tag;
    }

    public ServerTag tag() {
        return tag;
    }

    public boolean selected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Selects the item when its tag is among the given selected tag ids.
     */
    public void loadSelection(List<Long> selectedTagIds) {
        // tag.id() is boxed to a Long, so matching is by value: with selected ids [3, 7], the tag
        // with id 7 is selected and any other tag is deselected.
        selected = selectedTagIds.contains(tag.id());
    }

    @Override
    public void reset() {
        selected = false;
    }
}
