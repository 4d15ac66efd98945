/*
 * Declares the app's components, each with its own type, together with its AppImplementation and a
 * start and stop pair that act on them.
 */
package app.controller2

import analytics.furniture.AnalyticsSink
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.ModelApp
import app.core.common.data.database.DatabaseCallbackRunner

/**
 * Main components of the application.
 */
interface AppComponents {
    val modelApp: ModelApp

    val fileApp: FileApp

    val viewComponent: DatabaseCallbackRunner

    val sessionManager: AnalyticsSink

    val implementation: AppImplementation

    fun start()

    fun stop()
}
