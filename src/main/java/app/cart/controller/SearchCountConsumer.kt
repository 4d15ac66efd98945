/*
 * Shows an emitted Long count after the flavored search label on the secondary listener, formatted
 * in the default locale. For example, "Search" and 12 give "Search (12)". Nothing happens while
 * the controller is not ready or has no secondary listener.
 */
package app.cart.controller

import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R
import io.reactivex.rxjava3.functions.Consumer
import java.util.Locale

class SearchCountConsumer<T>(private val parent: FlowHolder) : Consumer<T> {

    override fun accept(o: T) {
        o as Long
        parent.outer.let { controller ->
            if (controller.ready) {
                controller.listeners.secondaryListener?.let {
                    it.setText(
                        String.format(
                            Locale.getDefault(),
                            "%s (%d)",
                            getFlavorString(controller, R.string.search),
                            o
                        )
                    )
                }
            }
        }
    }
}
