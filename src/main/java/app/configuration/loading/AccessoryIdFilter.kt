/*
 * Accepts an accessory when its id() equals an element of source by equals(), so the ids must
 * share the boxed type to match.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import java.util.function.Predicate

class AccessoryIdFilter(
    val source: List<Any>,
    stagedStep: AssemblyLocation,
    stagedModel: Accessory
) : Predicate<Accessory> {
    override fun test(part: Accessory): Boolean {
        return source.contains(part.id())
    }
}
