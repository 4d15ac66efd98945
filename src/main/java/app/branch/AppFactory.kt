/*
 * Builds the Android-side components for this app variant, each from the stored application
 * context. Some methods come in pairs: one overrides the base-class hook and the other exposes the
 * same kind of object under a different return type. start sets up Branch and the API token
 * manager.
 */
package app.branch

import android.content.Context
import analytics.furniture.AnalyticsSink
import app.analytics.AnalyticsTracker
import app.android.platform.AppConfigurator
import app.android.platform.AndroidComponents
import app.android.platform.AndroidFileManager
import app.android.platform.AndroidModelApp
import app.api.ApiServiceProvider
import app.controller2.AppImplementation
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.ModelApp
import io.branch.referral.Branch

class AppFactory(context: Context) : AndroidComponents(context) {
    /**
     * Application context, so the objects built here never keep a shorter-lived context such as an
     * Activity alive.
     */
    private val appContext: Context = context.applicationContext

    override fun createModelApp(): AndroidModelApp = ResourceStrings(appContext)

    fun createModel(): AndroidModelApp = ResourceStrings(appContext)

    override fun createStorage(): AppConfigurator = ConfiguratorHost.get(appContext)

    override fun createFileManager(): AndroidFileManager = ImageFileCache(appContext)

    /**
     * Each call runs updateTrackingState again before returning the tracker, and createAnalytics
     * below does the same.
     */
    override fun createSettings(): AnalyticsSink =
        AnalyticsTracker.get(appContext).also {
            AnalyticsTracker.updateTrackingState(appContext)
        }

    fun createAnalytics(): AnalyticsSink =
        AnalyticsTracker.get(appContext).also {
            AnalyticsTracker.updateTrackingState(appContext)
        }

    /**
     * Returns a new ImageFileCache on every call, because createFileManager constructs one each
     * time.
     */
    fun createFileApp(): FileApp = createFileManager()

    fun createImplementation(): AppImplementation = createStorage()

    override fun start() {
        // Sets up Branch deep linking, then the API token manager
        Branch.getAutoInstance(appContext)
        ApiServiceProvider.tokenManager = ApiServiceProvider.TokenManager(appContext)
    }
}
