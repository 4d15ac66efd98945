/*
 * Holds the removed ids as given: the list passed in is stored, not copied, and may be null.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.util.List;

/**
 * Ids of rows the server reports as removed.
 */
public class Removable {
    public final List<Long> ids;

    public Removable(List<Long> ids) {
        this.ids = ids;
    }
}
