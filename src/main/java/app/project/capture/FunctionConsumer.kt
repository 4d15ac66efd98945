/*
 * Adapts a Kotlin function to an RxJava Consumer, discarding its result.
 */
package app.project.capture

import io.reactivex.rxjava3.functions.Consumer

class FunctionConsumer(val function: Function1<Any?, Any?>) : Consumer<Any> {
    override fun accept(value: Any) {
        function(value)
    }
}
