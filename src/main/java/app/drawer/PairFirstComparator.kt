package app.drawer

import app.common.Pair2

/**
 * Order provided pairs by their Integer "first" value.
 */
object PairFirstComparator : Comparator<Pair2<*, *>> {
    override fun compare(pair: Pair2<*, *>, other: Pair2<*, *>): Int {
        // Both pairs must hold an Int as first, otherwise the cast throws.
        return (pair.first as Int).compareTo(other.first as Int)
    }
}
