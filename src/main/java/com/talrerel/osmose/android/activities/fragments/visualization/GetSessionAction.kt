package com.talrerel.osmose.android.activities.fragments.visualization

import app.controller2.AppController

/**
 * Get the session from the api client.
 */
object GetSessionAction : () -> Any? {
    /**
     * Returns whatever the shared ApiClient holds, which may be null.
     */
    override operator fun invoke(): Any? = AppController.getApiClient().currentState()
}
