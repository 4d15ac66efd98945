/*
 * Streams the furniture that match a set of filters into a Flowable emitter. subscribe turns the
 * categories into an id-keyed map and asks the data source for a cursor over the filtered, sorted
 * rows. It then feeds the cursor through CursorListBuilder. Each row is read with the shared map,
 * each batch has its links filled, and rows are filtered before they reach the subscriber. The
 * stream completes unless it was cancelled, and any exception becomes an error signal.
 */
package app.datalayer.cached

import app.targets.loader.CursorListBuilder
import app.targets.loader.FillMode
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Observable for furniture lists.
 */
internal class FilteredFurnitureObservable(
    private val loader: FurnitureDataSource,
    private val categories: Iterable<Category>?,
    private val typeIds: List<Long>?,
    private val materialIds: List<String>?,
    private val catalogId: Long?,
    private val search: FurnitureSearch?,
    private val information: ParametricInformation?,
    private val sorting: FurnitureDataSource.RoomRule,
    private val order: SortingOrder,
    private val displayFilter: FurnitureDataSource.DisplayableRule) : FlowableOnSubscribe<Furniture> {
    override fun subscribe(subscriber: FlowableEmitter<Furniture>) {
        try {
            // Keys are category ids, so a repeated id keeps the last category. Only non-null input
            // passes the key set to the cursor, which keeps "no category filter" (null) apart from
            // an empty filter.
            val categoriesInput: MutableMap<Long, Category> = LinkedHashMap()
            if (categories != null) {
                for (category in categories) {
                    categoriesInput[category.id()] = category
                }
            }
            loader.buildCursor(
                typeIds,
                materialIds,
                if (categories != null) categoriesInput.keys else null,
                catalogId,
                search,
                information,
                sorting,
                order).use { cursor ->
                val alreadySeen: MutableSet<Long> = LinkedHashSet()
                // A single temporary object is handed to readFurniture for every row of this
                // cursor.
                val data: Furniture.FurnitureTempData = Furniture.FurnitureTempData()
                CursorListBuilder<Furniture>(100)
                    .withCursor(cursor)
                    .withListAction { furnitures -> loader.fillLinks(furnitures, FillMode.ALL) }
                    .withExtractor { input -> loader.readFurniture(data, input, categoriesInput) }
                    .withSubscriber(subscriber)
                    .withFilter { furniture ->
                        if (alreadySeen.contains(furniture.id())) return@withFilter false
                        // The id is recorded before the displayable check, so a first row that is
                        // hidden still blocks later rows with the same id.
                        alreadySeen.add(furniture.id())
                        displayFilter == FurnitureDataSource.DisplayableRule.ALL || furniture.isDisplayable()
                    }
                    .collectResults()
            }
            // A cancelled subscriber gets no completion signal.
            if (!subscriber.isCancelled) subscriber.onComplete()
        } catch (e: Exception) {
            // This also catches failures from buildCursor and from the cursor's close in use.
            subscriber.onError(e)
        }
    }
}
