package app.controller

import app.barcode.BarcodeTrackerFactory

/**
 * A navigation screen that also receives barcode events and must be set up with init.
 */
interface InitializableScreen: NavigationScreen, BarcodeTrackerFactory.BarcodeListener {
    /**
     * Triggers the screen to initialize.
     */
    fun init()

    /**
     * Initial state of the screen.
     */
    class InitialState {
        /**
         * Whether enabled.
         */
        var isEnabled = true
    }
}
