/*
 * Drives the menu on every registered view and records the result in the scene controller's
 * controls state, which is the only storage the visibility property has.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController

/**
 * Whether the configurator's menu is shown on its views: the presenter shows it once the furniture
 * is displayed and hides it again, and a forced display keeps it up.
 */
class VisibilityController(private val controller: ConfiguratorController) {

    /**
     * HIDDEN comes first: the presenter's markDisplayed shows the menu again from ordinal 0. NONE is
     * the state before the first load.
     */
    enum class Visibility(val isDisplayed: Boolean) {
        HIDDEN(false),
        NONE(false),
        DISPLAYED(true),
        FORCE_DISPLAYED(true)
    }

    /** Kept in the scene model as its controls state. */
    var visibility: Visibility
        get() = controller.sceneController.controlsState
        set(value) {
            controller.sceneController.controlsState = value
        }

    /** Shows the menu on every view; [forced] also keeps it on the views added later. */
    fun show(forced: Boolean) {
        // Only a forced show changes the stored state. A plain show leaves it alone, so the caller
        // decides what to record.
        if (forced) {
            visibility = Visibility.FORCE_DISPLAYED
        }
        for (view in controller.viewHolder.views) {
            view.showMenu()
        }
    }

    /**
     * Hides the menus without touching the stored state; hideControls is the form that records
     * HIDDEN.
     */
    fun hide() {
        for (view in controller.viewHolder.views) {
            view.hideMenu()
        }
    }

    /** The user's toggle: shows or hides the menu and records it. */
    fun showControls() {
        // Calls show(false) and then records DISPLAYED, so an earlier FORCE_DISPLAYED is replaced
        // once the user toggles.
        show(false)
        visibility = Visibility.DISPLAYED
    }

    fun hideControls() {
        hide()
        visibility = Visibility.HIDDEN
    }
}
