/*
 * A catalog publisher that emits nothing and fails each subscriber as soon as it subscribes.
 */
package com.talrerel.osmose.android.util

import app.exceptions.WrappedException
import com.talrerel.osmose.core.model.objects.server.Catalog
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

internal class CatalogNotFoundPublisher(
  private val errorMessage: String,
  private val catalogId: Long
) : Publisher<Catalog> {
  override fun subscribe(
    subscriber: Subscriber<in Catalog>
  ) {
    // The given message wraps an exception naming the id, e.g. "Catalog id not found 42".
    subscriber.onError(
      WrappedException(
        errorMessage,
        IllegalArgumentException("Catalog id not found $catalogId")
      )
    )
  }
}
