package com.talrerel.osmose.android.activities.fragments.visualization

import app.controller2.AppController
import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Set the project to the [ApiClient].
 * @param project [Project] to set.
 */
class SetProjectAction(private val project: Project) : () -> Unit {
    /**
     * Replaces the project held by the shared ApiClient instance.
     */
    override operator fun invoke() {
        (AppController.getApiClient() as ConfiguratorController).loadProject(project)
    }
}
