/*
 * Supplies the platform implementations that AppComponents asks for. Each one is built through an
 * open factory method, so a subclass can replace any of them. Every getter call creates a fresh
 * object, and nothing is cached here.
 */
package app.android.platform

import android.content.Context
import catalog.storage.CatalogDatabase
import catalog.storage.LocalDatabase
import app.controller2.AppComponents
import app.controller2.AppImplementation
import analytics.furniture.AnalyticsSink
import app.core.common.data.database.DatabaseCallbackRunner
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.ModelApp

open class AndroidComponents(private val context: Context) : AppComponents {

  override val sessionManager: AnalyticsSink
    get() = createSettings()

  override val fileApp: FileApp
    get() = createFileManager()

  override val implementation: AppImplementation
    get() = createStorage()

  override val modelApp: ModelApp
    get() = createModelApp()

  override val viewComponent: DatabaseCallbackRunner
    get() = PlatformCallback()

  override fun start() = Unit

  /**
   * Creates each database singleton lazily from the application context, so the instances do not
   * hold an activity. Calling this again leaves existing instances untouched.
   */
  override fun stop() {
    if (CatalogDatabase.instance == null) {
      CatalogDatabase.instance = CatalogDatabase(context.applicationContext)
    }
    if (LocalDatabase.instance == null) {
      LocalDatabase.instance = LocalDatabase(context.applicationContext)
    }
  }

  open fun createSettings(): AnalyticsSink = NoOpTracker()

  open fun createStorage() = AppConfigurator(context)

  open fun createFileManager() = AndroidFileManager(context)

  open fun createModelApp() = AndroidModelApp(context)
}
