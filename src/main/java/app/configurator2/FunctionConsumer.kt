/*
 * Adapts a Kotlin function to an RxJava Consumer and discards the function's return value.
 */
package app.configurator2

import io.reactivex.rxjava3.functions.Consumer

class FunctionConsumer<T>(private val function: (T?) -> Any?) : Consumer<T?> {
    override fun accept(t: T?) {
        function(t)
    }
}
