/*
 * A SEPARATOR entry in the search list with a null label; reset has nothing to clear.
 */
package com.talrerel.osmose.core.model.objects.runtime.search;

/**
 * Separator line between entries; it records nothing.
 */
public class SearchItemSeparator extends SearchItem {

    public SearchItemSeparator(long position) {
        super(SearchItemType.SEPARATOR, position, null);
    }

    @Override
    public void reset() {
    }
}
