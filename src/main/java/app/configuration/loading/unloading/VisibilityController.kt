package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

/**
 * Whether the configurator's menu is shown on its views: the presenter shows it once the furniture
 * is displayed and hides it again, and a forced display keeps it up.
 */
class VisibilityController(private val controller: ConfiguratorController) {

    /** The first value is the state before the menu was ever shown or hidden. */
    enum class Visibility {
        NONE,
        DISPLAYED,
        HIDDEN,
        FORCE_DISPLAYED
    }

    var visibility: Visibility = Visibility.NONE

    /** Shows the menu on every view; [forced] also keeps it on the views added later. */
    fun show(forced: Boolean) {
        if (forced) {
            visibility = Visibility.FORCE_DISPLAYED
        }
        for (view in controller.viewHolder.views) {
            view.showMenu()
        }
    }

    fun hide() {
        for (view in controller.viewHolder.views) {
            view.hideMenu()
        }
    }
}
