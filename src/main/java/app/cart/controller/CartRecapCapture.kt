/*
 * Per-load buffer: each new capture starts with an empty list, so two loads never share received
 * recap views.
 */
package app.cart.controller

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * One load of the cart's items for [owner]: the recap views received so far, which the load's end
 * action turns into the cart's rows.
 */
internal class CartRecapCapture(val owner: CartController) {
    val list = ArrayList<ProjectRecapView>()
}
