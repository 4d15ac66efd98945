/*
 * Ignores the emitted value and returns the held PreloadSet. The input must be a Boolean, or the
 * cast throws ClassCastException.
 */
package app.configurator2

import app.project.edit.PreloadSet
import io.reactivex.rxjava3.functions.Function

class ValueHolderMapper(
    private val value: PreloadSet
) : Function<Any, PreloadSet> {
    @Throws(Exception::class)
    override fun apply(o: Any): PreloadSet {
        //Get rid of the value
        val remains = o as Boolean
        return value
    }
}
