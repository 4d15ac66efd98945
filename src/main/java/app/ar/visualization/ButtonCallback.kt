package app.ar.visualization

/**
 * Work run when a button of the visualization screen has been handled.
 */
internal interface ButtonCallback {
    fun run()
}
