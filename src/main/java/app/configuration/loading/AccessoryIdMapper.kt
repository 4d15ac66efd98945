/*
 * Key selector that reduces a (parent, accessory) pair to the accessory's id, used with distinct()
 * so each accessory id passes once.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.rxjava3.functions.Function

object AccessoryIdMapper :
    Function<Pair<Modifiable, Accessory>, Any> {
    override fun apply(option: Pair<Modifiable, Accessory>): Any {
        return option.second.id()
    }
}
