/*
 * Gives lazily created, process-wide access to the two stores built by DatabaseModule. Its
 * DatabaseCache is exposed as both preferences and database, and its StorageDatabase as
 * captureStore.
 */
package app.core.common.data.database

import app.cache.capture.StorageDatabase
import app.cache.database.DatabaseCache

class AppDatabaseHolder private constructor() {

    /**
     * Read during construction, so DatabaseModule.init must run before the first instance() call,
     * or the !! throws.
     */
    val preferences: DatabaseCache = DatabaseModule.instance()!!.configurationStore

    /** The catalogue database, [preferences] under the name its readers use. */
    val database: DatabaseCache
        get() = preferences

    companion object {
        private var holder: AppDatabaseHolder? = null

        @Synchronized
        fun instance(): AppDatabaseHolder? {
            if (holder == null) {
                holder = AppDatabaseHolder()
            }
            return holder
        }

        val instance: AppDatabaseHolder?
            get() = instance()
    }

    val captureStore: StorageDatabase = DatabaseModule.instance()!!.tagStore
}
