/*
 * Gives the local database's storage types second names, so code can reach each storage class
 * under either; an alias makes no new type, so both names are interchangeable.
 */
package app.cache.capture

/*
 * The names under which the local database's storages are reached: each StorageDatabase.StorageType
 * builds one of these tables through StorageFactories.
 */

typealias StorageManager = StorageDatabase

typealias CartStorage = CartMigration

typealias EnvironmentsStorage = CaptureRepository

internal typealias BookmarksStorage = BookmarkTable

internal typealias ConfigurationStorage = FurnitureConfigurationDao

internal typealias TagStorage = LocalTagTable

internal typealias PreferencesStorage = PreferencesDao

internal typealias ProjectStorage = ProjectTable
