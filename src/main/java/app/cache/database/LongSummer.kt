/*
 * Adds two values that must both be Long, else ClassCastException.
 */
package app.cache.database

object LongSummer : io.reactivex.rxjava3.functions.BiFunction<Any, Any, Any> {
    override fun apply(
        sum: Any,
        count: Any
    ): Any {
        return (count as Long) + (sum as Long)
    }
}
