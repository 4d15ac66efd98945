/*
 * Each emitted item overwrites the fragment's current furniture. Nothing is displayed here, and a
 * later emission replaces an earlier one.
 */
package app.home.buttons

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

/**
 * Stores the loaded furniture on the fragment.
 */
class FurnitureConsumer<T>(
    private val owner: PhotoPointHolder
) : Consumer<T> where T : Furniture {
    override fun accept(item: T) {
        with(owner.fragment) {
            currentFurniture = item
        }
    }
}
