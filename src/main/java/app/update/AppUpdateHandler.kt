package app.update

import app.drawer.BaseActivity

/**
 * Implementations should be able to stop a check that was started, and stop may be called without
 * a prior start.
 */
interface AppUpdateHandler {

    /**
     * Start checking for updates.
     */
    fun startUpdateCheck(activity: BaseActivity)

    /**
     * Stop checking for updates.
     */
    fun stopUpdateCheck()

}
