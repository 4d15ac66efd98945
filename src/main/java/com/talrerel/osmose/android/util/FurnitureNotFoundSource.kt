/*
 * A Reactive Streams publisher that emits no product: each subscriber at once gets a
 * DataAccessException carrying the description, with a cause naming the missing product.
 */
package com.talrerel.osmose.android.util

import app.targets.errors.DataAccessException
import com.talrerel.osmose.core.model.objects.server.Furniture
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

class FurnitureNotFoundSource<T>(private val id: Long?, private val ref: String?, private val description: String) :
    Publisher<Furniture> {
    override fun subscribe(subscriber: Subscriber<in Furniture>) {
        val message = "No product with " +
            when {
                // id wins over ref: id 5 and ref "A1" give "No product with id 5".
                id != null -> "id $id"
                ref != null -> "ref $ref"
                else -> "no information"
            }
        subscriber.onError(DataAccessException(description, IllegalArgumentException(message)))
    }
}
