/*
 * View contract extending Presenter; its setters accept a nullable mode and filter, and dressingId
 * may be null.
 */
package app.dorraren

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import ar.evtelin.TrackingStates.TrackingStatus
import d.a.a.b.a.lifecycle.Presenter

interface DorraRenView : Presenter {
    fun setMode(mode: Mode3d?)

    fun setLoading(loading: Boolean)
    fun setFilter(filter: TrackingStatus?)

    val dressingId: Long?

    fun refresh()
}
