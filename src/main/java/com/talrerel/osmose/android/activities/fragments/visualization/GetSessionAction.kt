package com.talrerel.osmose.android.activities.fragments.visualization

import app.main.client.core.logic.api.ApiClient

/**
 * Get the session from the api client.
 */
object GetSessionAction : () -> Any? {
    /**
     * Returns whatever the shared ApiClient holds, which may be null.
     */
    override operator fun invoke(): Any? = ApiClient.getInstance().getSession()
}
