package app.main

/**
 * The activity as its screens see it is MainView.
 */
typealias BaseActivityInterface = MainView
