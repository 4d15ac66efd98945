/*
 * A process-wide mutable slot, exposed to Java through static accessors.
 */
package app.toast

/**
 * The registered toast presenter; null until AppInitializer sets it, and callers show a plain
 * Toast then.
 */
object ToastPresenterHolder {
    @JvmStatic
    var presenter: ToastPresenter? = null
}
