/*
 * Adapts a Kotlin error lambda to an RxJava Consumer, passing each error straight to it.
 */
package app.catalog.actions

import io.reactivex.rxjava3.functions.Consumer

class ErrorCallbackForwarder(private val handler: (Throwable) -> Unit) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        handler(error)
    }
}
