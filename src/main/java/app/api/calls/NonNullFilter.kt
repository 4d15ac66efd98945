/*
 * Predicate that keeps only non-null Long values in a filter.
 */
package app.api.calls

object NonNullFilter : (Long?) -> Boolean {
    override fun invoke(p: Long?): Boolean = p != null
}
