/*
 * Adapts a Kotlin function to Callable, returning its result, null included.
 */
package app.configuration.loading.unloading

import java.util.concurrent.Callable

class FunctionCallable(private val action: () -> Any?) : Callable<Any?> {
    override fun call(): Any? = action()
}
