/*
 * Function that fades the held RecyclerView in with an ALPHA_IN animation when called, after a
 * delay of 100.
 */
package app.catalog.child.mappers

import androidx.recyclerview.widget.RecyclerView
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import app.showcase.BaseContent

internal class ScrollToTopAction(
    private val recyclerView: RecyclerView,
) : Function1<BaseContent, Unit> {
    override fun invoke(holder: BaseContent) {
        // Only the recycler view given at construction is animated; the holder argument plays no
        // part.
        AnimationBuilder(recyclerView, AnimationType.ALPHA_IN, null).also { animation ->
            animation.delay = 100L
            animation.start()
        }
    }
}
