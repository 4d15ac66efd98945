/*
 * Maps a fixed numeric id to the constructor of one storage table type, so each companion constant
 * acts as a factory function that takes a StorageDatabase. Every invoke builds a new table
 * instance. The return type is Any, so callers must cast the result to the table class they
 * expect.
 */
package app.cache.capture

import app.data.cached.DataLayerManager

/** Creates one of the storage tables of a [StorageDatabase], chosen by [id]. */
class StorageFactories(private val id: Int) : (StorageDatabase) -> Any {
    override fun invoke(
        storageDatabase: StorageDatabase
    ): Any {
        // Only the configuration, environments, preferences and projects tables receive a
        // DataLayerType; the bookmarks, cart and tags tables get null.
        return when (id) {
            0 -> BookmarkTable(storageDatabase, null)
            1 -> CartMigration(storageDatabase, null)
            2 -> FurnitureConfigurationDao(
                storageDatabase,
                DataLayerManager.DataLayerType.CONFIGURATIONS
            )
            3 -> CaptureRepository(
                storageDatabase,
                DataLayerManager.DataLayerType.ENVIRONMENTS
            )
            4 -> LocalTagTable(storageDatabase, null)
            5 -> PreferencesDao(
                storageDatabase,
                DataLayerManager.DataLayerType.PREFERENCES
            )
            6 -> ProjectTable(
                storageDatabase,
                DataLayerManager.DataLayerType.PROJECTS
            )
            else -> throw NullPointerException()
        }
    }

    companion object {
        @JvmField
        val BOOKMARKS = StorageFactories(0)

        @JvmField
        val CART = StorageFactories(1)

        @JvmField
        val CONFIGURATION = StorageFactories(2)

        @JvmField
        val ENVIRONMENTS = StorageFactories(3)

        @JvmField
        val TAGS = StorageFactories(4)

        @JvmField
        val PREFERENCES = StorageFactories(5)

        @JvmField
        val PROJECTS = StorageFactories(6)
    }
}
