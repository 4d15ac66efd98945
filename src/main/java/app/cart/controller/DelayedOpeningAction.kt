/*
 * Action run when OpeningTimerFunction's timer fires; it opens the link through AppOpeningManager
 * using the timer owner's bound activity.
 */
package app.cart.controller

import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.rxjava3.functions.Action

class DelayedOpeningAction(
    private val timer: OpeningTimerFunction
) : Action {

    @Throws(Exception::class)
    override fun run() {
        AppOpeningManager.openLink(
            timer.owner.activity!!
        )
    }
}
