/*
 * Maps each Configuration item to its furniture's id; any other item type fails the cast.
 */
package app.configuration.loader

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Function

object FurnitureIdMapper : Function<Any, Any> {
    override fun apply(t: Any): Any {
        return (t as Configuration).furniture().id()
    }
}
