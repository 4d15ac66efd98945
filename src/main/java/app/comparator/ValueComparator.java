/*
 * Compares two objects, cast to Vector32, by their len() results, returning -1, 1 or 0; one shared
 * instance is exposed.
 */
package app.comparator;

import gfx.math.vector3.Vector32;

import java.util.Comparator;

/**
 * Orders by ascending {@link Vector32#len()}.
 */
public final class ValueComparator implements Comparator {

    public static final ValueComparator instance = new ValueComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // Any argument that is not a Vector32 throws ClassCastException here.
        Vector32 e0 = (Vector32) o1, e1 = (Vector32) o2;
        return e0.len() < e1.len() ? -1 :
                e0.len() > e1.len() ? 1 : 0;
    }
}
