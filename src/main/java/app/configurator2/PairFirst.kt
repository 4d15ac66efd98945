/*
 * Ignores the emitted PreloadSet and returns the pair captured at construction, restoring it after
 * the download step.
 */
package app.configurator2

import app.common.Pair2
import app.project.edit.PreloadSet
import io.reactivex.rxjava3.functions.Function

class PairFirst(private val pair: Pair2<Any?, PreloadSet>) : Function<PreloadSet, Pair2<Any?, PreloadSet>> {
    override fun apply(preloadSet: PreloadSet): Pair2<Any?, PreloadSet> =
        pair
}
