/*
 * Provides the stores for a project read from JSON. Preferences and tags come from the shared
 * database holder, whose instance must be set or the !! throws. The project, catalog and
 * configuration stores are built on first request over the same reader and reused afterwards.
 */
package app.export.json.project

import app.catalog.view2.OptionsView
import app.core.common.data.access.stores.local.CaptureStore
import app.core.common.data.access.stores.local.ConfigurationStore
import app.core.common.data.access.stores.local.PreferenceStore
import app.core.common.data.access.stores.local.ProjectStore
import app.core.common.data.access.stores.local.TagStore
import app.export.json.project.base.JsonProviderBase
import app.export.json.project.base.ProjectJsonReader
import app.core.common.data.database.AppDatabaseHolder
import app.cache.capture.PreferencesDao as PreferencesStorage
import app.cache.capture.StorageDatabase
import app.cache.capture.LocalTagTable as TagStorage

class JsonStorageProvider(provider: ProjectJsonReader) : JsonProviderBase(provider), OptionsView {
    private var projectStore: ProjectStore? = null
    private var configurationStore: ConfigurationStore? = null
    /**
     * Backs catalog() and holds the JsonCaptureStore once it has been created.
     */
    private var whitepageStore: CaptureStore? = null

    /**
     * The cast throws ClassCastException if the holder returns a different store type for
     * PREFERENCES.
     */
    override fun preferences(): PreferenceStore =
        AppDatabaseHolder.instance!!.captureStore
            .get(StorageDatabase.StorageType.PREFERENCES) as PreferencesStorage

    override fun tag(): TagStore =
        AppDatabaseHolder.instance!!.captureStore
            .get(StorageDatabase.StorageType.TAGS) as TagStorage

    override fun project(): ProjectStore =
        projectStore ?: JsonProjectRepository(provider).also { projectStore = it }

    override fun catalog(): CaptureStore =
        whitepageStore ?: JsonCaptureStore(provider).also { whitepageStore = it }

    override fun configuration(): ConfigurationStore =
        configurationStore ?: JsonConfigurationStore(provider).also { configurationStore = it }

    /**
     * Runs the action immediately on the calling thread and returns once it completes.
     */
    override fun run(action: () -> Unit) {
        action()
    }
}
