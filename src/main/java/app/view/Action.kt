/*
 * Lets one lambda serve as both a Runnable and an RxJava Action.
 */
package app.view

/**
 * A task run once for its side effect, such as the step that follows a finished load.
 */
fun interface Action : Runnable, io.reactivex.rxjava3.functions.Action {
    override fun run()
}
