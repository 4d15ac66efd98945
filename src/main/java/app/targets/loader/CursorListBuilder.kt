package app.targets.loader

import app.data.cached.DbRow
import io.reactivex.rxjava3.core.FlowableEmitter

/**
 * Not thread-safe and single-use: collectResults nulls most fields, so the builder must be
 * reconfigured before reuse.
 */
internal class CursorListBuilder<T : Any>(private val batchSize: Int) {
    private var listAction: ((MutableList<T>) -> Any)? = null
    private var cursor: DbRow? = null
    private var extractor: ((DbRow) -> T?)? = null
    /**
     * Used only when extractor is unset; with neither set, collectResults throws a
     * NullPointerException.
     */
    private var fallbackExtractor: ((DbRow) -> T?)? = null
    /**
     * While null, every item is emitted.
     */
    private var filter:((T) -> Boolean)? = null
    private var subscriber: FlowableEmitter<in T>? = null

    fun withCursor(result: DbRow): CursorListBuilder<T> {
        this.cursor = result
        return this
    }

    /**
     * Add an action to be performed on the list before filtering and publishing the results.
     *
     *
     * This can modify the list - i.e. remove or add elements.
     * @param extraAction the action to perform on the whole list
     * @return this for chaining
     */
    fun withListAction(extraAction: (MutableList<T>) -> Any): CursorListBuilder<T> {
        this.listAction = extraAction
        return this
    }

    /**
     * Add a transformation to apply to each element of the cursor.
     *
     * The result of each transformation will be added to the list or passed to the subscriber.
     *
     * Note that only one of extractor or fallbackExtractor will be applied:
     * extractor when it is set, fallbackExtractor otherwise.
     * Null results are skipped.
     * @param extractor the transformation to apply to each element
     * @return this for chaining
     */
    fun withExtractor(extractor: (DbRow) -> T?): CursorListBuilder<T> {
        this.extractor = extractor
        return this
    }

    /**
     * Set the transformation used when no extractor is set.
     * @return this for chaining
     */
    fun withFallbackExtractor(fallbackExtractor: (DbRow) -> T?): CursorListBuilder<T> {
        this.fallbackExtractor = fallbackExtractor
        return this
    }

    /**
     * Keep only the items for which the filter returns true.
     * @return this for chaining
     */
    fun withFilter(filter: (T) -> Boolean): CursorListBuilder<T> {
        this.filter = filter
        return this
    }

    /**
     * Add a subscriber to the builder.
     *
     *
     * If a subscriber is not present, cursor values will be added to the list and subscriber will not be further taken into account.
     * Rxjava subscribers, and thus subscribers of this builder, should call unsubscribe.
     * If they do so, we will stop emitting values to them and to avoid further work we also stop building the list.
     * @param subscriber the subscriber
     * @return this for chaining
     */
    fun withSubscriber(subscriber: FlowableEmitter<in T>): CursorListBuilder<T> {
        this.subscriber = subscriber
        return this
    }

    internal fun collectResults(): List<T> {
        val toPublish: MutableList<T> = ArrayList()
        val buffer: MutableList<T> = ArrayList()

        // Stops early once the subscriber cancels, avoiding reading further rows. A missing cursor
        // throws here.
        while (subscriber?.isCancelled != true && cursor!!.moveToNext()) {
            // Flushes before adding, so a buffer holds at most batchSize items; e.g. batchSize 3
            // with 7 rows flushes 3, 3, then 1.
            if (buffer.size >= batchSize) {
                flushBuffer(buffer, toPublish)
            }
            val row: T? = if (extractor != null) extractor!!.invoke(cursor!!) else fallbackExtractor!!.invoke(cursor!!)

            row?.let { buffer.add(it) }
        }

        flushBuffer(buffer, toPublish)

        listAction = null
        cursor = null
        extractor = null
        subscriber = null

        return toPublish
    }

    private fun flushBuffer(buffer: MutableList<T>, toPublish: MutableList<T>) {
        // The list action sees and may modify each batch, not the whole result, before it is
        // emitted or collected.
        listAction?.invoke(buffer)
        // With a subscriber, items are emitted and the returned list stays empty; without one,
        // every kept item is returned.
        if (subscriber != null) {
            for (item in buffer) {
                if (subscriber!!.isCancelled) break
                if (filter!= null && !filter!!.invoke(item)) continue
                subscriber!!.onNext(item)
            }
        } else {
            buffer.filterTo(toPublish) { filter?.invoke(it) ?: true }
        }
        buffer.clear()
    }
}
