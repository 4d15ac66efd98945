/*
 * A reduce accumulator using plain Long addition: a seed of 0 with counts 3 and 5 gives 8.
 */
package app.dorraren

import io.reactivex.rxjava3.functions.BiFunction

/**
 * Adds the shade count of one part group to the counts of the groups before it.
 */
object ShadeSearchSeed : BiFunction<Long, Long, Long> {
    override fun apply(total: Long, count: Long): Long = total + count
}
