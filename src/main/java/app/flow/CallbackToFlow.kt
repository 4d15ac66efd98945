/*
 * Bridges an ObservableSource to a cold Flow: each collection subscribes a ChannelListener to feed
 * the channel, and closing disposes that subscription.
 */
package app.flow

import app.rx.ObservableSource
import app.rx.Subject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@Suppress("UNCHECKED_CAST")
fun <T> ObservableSource<T>.toFlow(): Flow<T> = callbackFlow {
    val disposable = (this@toFlow as Subject<T>).subscribe(ChannelListener(this))
    awaitClose {
        disposable.dispose()
    }
}
