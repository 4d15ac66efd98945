package app.datalayer.cached

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Function

/**
 * Picks the item that sits offset places after furniture, wrapping around the list.
 */
internal class NextItemMapper<T, R>(private val furniture: Furniture, private val offset: Int) : Function<MutableList<Furniture>, Maybe<Furniture>> {
    override fun apply(items: MutableList<Furniture>): Maybe<Furniture> {
        return if (items.isEmpty()) {
            Maybe.empty()
        } else {
            // Cycle through the list, starting from the given furniture
            val cycleSize = items.size
            // When the furniture is missing, indexOf gives -1. With offset 1 this starts from the
            // first item, and with size 3 and furniture at 2, (2+1)%3 = 0.
            val offsetIndex = items.indexOf(furniture) + offset
            // A negative sum (the previous item of the first) wraps to the end of the list.
            val index = Math.floorMod(offsetIndex, cycleSize)
            Maybe.just(items[index])
        }
    }
}
