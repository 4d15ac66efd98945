/*
 * Acts as an RxJava completion action that makes the first slide current when there is one, then
 * has every listener hide its grid once the owner is ready.
 */
package app.cart.controller

import io.reactivex.rxjava3.functions.Action

class FirstItemSelector(
    private val owner: HomeController
) : Action {

    override fun run() {
        if (owner.bindings.slides.isNotEmpty()) {
            owner.bindings.currentSlide = owner.bindings.slides[0]
        }
        if (owner.ready) {
            for (listener in owner.listeners) {
                listener.hideGrid()
            }
        }
    }

}
