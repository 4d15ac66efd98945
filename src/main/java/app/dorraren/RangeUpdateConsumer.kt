/*
 * Forwards a range update event to the owner's commons, turning negative ids into null.
 */
package app.dorraren

import io.reactivex.rxjava3.functions.Consumer
import ui.main.view.events.RangeEvents

class RangeUpdateConsumer(private val owner: ConfigurationSearchOwner?) : Consumer<Any> {

    override fun accept(o: Any) {
        // Any event other than RangeEvents.Update fails this cast.
        val updateEvent = o as RangeEvents.Update
        val commons = owner!!.outer.commons
        var poiId: Long? = null
        // For example, poiId -1 and groupId 4 lead to updateRange(null, 4).
        if (updateEvent.poiId >= 0) {
            poiId = updateEvent.poiId
        }
        var groupId: Long? = null
        if (updateEvent.groupId >= 0) {
            groupId = updateEvent.groupId
        }
        commons.updateRange(poiId, groupId)
    }
}
