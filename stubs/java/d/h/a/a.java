/*
 * Stand-in for the helper class that the app calls under the shortened name d.h.a.a, from a library
 * that no registry serves under that name: only the member that its one caller
 * (app/dorraren/PartInstanceEmitter.kt) uses, written from that caller.
 */
package d.h.a;

import java.util.Collections;
import java.util.List;

public final class a {

    private a() {
    }

    /**
     * Puts the targets in their natural order, in place (a catalog target compares by its catalog's
     * sorting, then by id), before the caller numbers its part groups in that order.
     */
    public static <T extends Comparable<? super T>> void T3(final List<T> targets) {
        Collections.sort(targets);
    }
}
