package app.dorraren

import app.configuration.loading.unloading.SetModeAction
import io.reactivex.rxjava3.functions.Consumer

class ViewFinderStatusConsumer(private val owner: ChooserPresenter) : Consumer<Any> {
    override fun accept(status: Any) {
        // Status must be a Short; any other type throws ClassCastException.
        status as Short
        val viewFinder = owner.outer.viewFinder
        viewFinder.withController(
            SetModeAction(
                viewFinder,
                status,
                false
            )
        )
    }
}
