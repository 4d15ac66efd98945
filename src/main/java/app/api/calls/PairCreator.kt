/*
 * Pairs a list with a Long into a Pair2, for use as an Rx combining function. The casts throw if
 * the arguments have other types.
 */
package app.api.calls

import app.common.Pair2
import io.reactivex.rxjava3.functions.BiFunction

object PairCreator : BiFunction<Any, Any, Any> {
    override fun apply(t1: Any, t2: Any): Any {
        return Pair2(t1 as List<Any>, t2 as Long)
    }
}
