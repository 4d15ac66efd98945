/*
 * A STRING search entry that holds the text typed under a given label; reset sets it back to null.
 */
package com.talrerel.osmose.core.model.objects.runtime.search;

/**
 * Entry for a searched text.
 */
public class SearchItemString extends SearchItem {

    /**
     * Null until set, and null again after reset.
     */
    private String value;

    public SearchItemString(String label, long position) {
        super(SearchItemType.STRING, position, label);
    }

    public String value() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void reset() {
        value = null;
    }
}
