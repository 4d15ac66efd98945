/*
 * Appends each received value, cast to HomeSlide, to the controller's bindings slide list in
 * arrival order.
 */
package app.cart.controller

import com.talrerel.osmose.core.model.objects.server.HomeSlide
import io.reactivex.rxjava3.functions.Consumer

internal class HomeSlideConsumer<T>(private val outer: HomeController) : Consumer<T> {
    override fun accept(o: T) {
        val slide = o as HomeSlide
        outer.bindings
            .slides
            .add(slide)
    }
}
