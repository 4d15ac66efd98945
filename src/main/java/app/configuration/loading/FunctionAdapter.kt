/*
 * Wraps a Kotlin function as a Mapper and forwards each call unchanged.
 */
package app.configuration.loading

import app.common.function.Mapper

class FunctionAdapter(private val function: (Any?) -> Any?) : Mapper<Any?, Any?> {
    override fun call(argument: Any?): Any? {
        return function(argument)
    }
}
