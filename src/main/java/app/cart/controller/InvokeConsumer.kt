/*
 * Runs each received value as a no-argument function; INVOKER is one shared instance for any type.
 */
package app.cart.controller

import io.reactivex.rxjava3.functions.Consumer

/**
 * Invokes every received function.
 */
class InvokeConsumer<T : Any> : Consumer<T> {
    override fun accept(t: T) {
        (t as () -> Unit).invoke()
    }

    companion object {
        val INVOKER = InvokeConsumer<Any>()
    }
}
