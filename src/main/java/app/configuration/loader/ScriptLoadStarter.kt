/*
 * Rx Action that asks the delay's owner for a controller through withController and runs
 * runScreenshotScript on that same owner with it.
 */
package app.configuration.loader

import io.reactivex.rxjava3.functions.Action

/**
 * Runs the screenshot or report step of the loaded configuration on the runner's controller, once
 * the delay is over.
 */
class ScriptLoadStarter(val delay: ScriptDelay) : Action {
    override fun run() {
        delay.owner.withController { delay.owner.runScreenshotScript(it) }
    }
}
