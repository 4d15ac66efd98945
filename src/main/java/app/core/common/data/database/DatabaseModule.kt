package app.core.common.data.database

import app.cache.capture.StorageDatabase
import app.cache.database.DatabaseCache
import app.catalog.view2.CatalogView
import app.catalog.view2.OptionsView
import app.catalog.view2.ViewFactory
import app.data.cached.ApiListener
import app.data.cached.DataLayerManager

/**
 * Singleton that builds both stores once and also serves them as catalog and options views.
 */
class DatabaseModule private constructor(databaseCallback: DatabaseCallbackRunner?) : ViewFactory {

    private val databaseCallback: DatabaseCallbackRunner? = databaseCallback
    val configurationStore: DatabaseCache = DatabaseCache()
    val tagStore: StorageDatabase = StorageDatabase()

    
    /**
     * Returns configurationStore, the same object exposed as a property.
     */
    override fun catalogView(): CatalogView {
        return configurationStore
    }

    
    /**
     * Returns tagStore, the same object exposed as a property.
     */
    override fun optionsView(): OptionsView {
        return tagStore
    }

    /** The local database: projects, tags, preferences, captures. */
    fun database(): StorageDatabase = tagStore

    /** The catalogue database filled by the download. */
    fun cacheDatabase(): DatabaseCache = configurationStore

    companion object {

        private var INSTANCE: DatabaseModule? = null

        val instance: DatabaseModule?
            get() = INSTANCE

        /**
         * Builds the stores once, at application start, and the data layers that read them;
         * [apiListener] hears of every server call.
         */
        @Synchronized
        fun init(databaseCallback: DatabaseCallbackRunner?, apiListener: ApiListener) {
            if (INSTANCE == null) {
                val module = DatabaseModule(databaseCallback)
                INSTANCE = module
                DataLayerManager.init(module, apiListener)
            }
        }

        /**
         * Returns INSTANCE as it stands, which may be null. Callers here apply !!.
         */
        @Synchronized
        fun instance(): DatabaseModule? {
            return INSTANCE
        }
    }
}
