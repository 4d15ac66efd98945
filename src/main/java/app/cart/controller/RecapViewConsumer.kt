/*
 * Casts each received value to ProjectRecapView and appends it to the capture's list, which
 * RecapRefreshTask later groups into rows.
 */
package app.cart.controller

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.functions.Consumer

internal class RecapViewConsumer<T>(private val outer: CartRecapCapture) : Consumer<T> {
    override fun accept(o: T) {
        val recapView = o as ProjectRecapView

        outer.list.add(recapView)
    }
}
