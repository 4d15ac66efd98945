/*
 * Streams the cart table as ProjectRecapView objects for an RxJava Flowable, converting each row
 * through CartMigration.toProjectRecapView. Rows are read until the cursor ends or the subscriber
 * cancels. Exceptions thrown while reading are passed to onError instead of being thrown.
 */
package app.cache.capture

import app.database.tables.QueryBuilder
import app.database.tables.TypedCursor.DataType
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class RecapViewsSource<T>(private val owner: CartMigration) :
    FlowableOnSubscribe<ProjectRecapView> {
    override fun subscribe(emitter: FlowableEmitter<ProjectRecapView>) {
        val get =
            QueryBuilder(50, null)
        get.select(
            "cart",
            false
        )
        get.from("cart")
        // The five DataType values type the selected cart columns by position.
        owner.database.query(
            get.toString(),
            DataType.LONG,
            DataType.INT,
            DataType.LONG,
            DataType.INT,
            DataType.LONG
        ).use { r ->
            try {
                // One map lives for the whole subscription and is handed to every row's
                // conversion, so any Projects placed in it are shared across rows.
                val preloadedItems = mutableMapOf<Long, Project>()
                while (!emitter.isCancelled && r.moveToNext()) {
                    val item = owner.toProjectRecapView(
                        r,
                        preloadedItems
                    )
                    // Rows whose conversion returns null are dropped without ending the stream.
                    if (item != null) {
                        emitter.onNext(item)
                    }
                }
                if (!emitter.isCancelled) {
                    emitter.onComplete()
                }
            } catch (t: Exception) {
                emitter.onError(t)
            }
        }
    }
}
