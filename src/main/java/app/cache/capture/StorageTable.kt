/*
 * Base for tables kept in a StorageDatabase: subclasses create and drop their schema, and
 * transactions go through storage.run.
 */
package app.cache.capture

import app.data.cached.DataLayerManager
import app.core.common.data.database.DatabaseImplementation

abstract class StorageTable(val storage: StorageDatabase, layerType: DataLayerManager.DataLayerType?) {
    /**
     * Read anew on each access, and !! throws while storage.implementation is null.
     */
    val database: DatabaseImplementation
        get() = storage.implementation!!

    fun database(): DatabaseImplementation = database

    abstract fun createTables()
    abstract fun dropTables()

    fun runInTransaction(runnable: () -> Unit) {
        storage.run(runnable)
    }
}
