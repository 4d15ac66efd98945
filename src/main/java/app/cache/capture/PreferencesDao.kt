/*
 * Stores single preference values by key in a preferences table. put writes a row, and get selects
 * the value column for a key. The ValueType argument decides both how put writes the value and
 * which DataType get reads it with, so a value should be read with the type it was written with.
 */
package app.cache.capture

import app.core.common.data.access.stores.local.PreferenceStore
import app.configuration.loading.PreferencesStore.ValueType
import app.data.cached.DataLayerManager.DataLayerType
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.core.common.data.database.schema.tables.PreferencesTable

internal class PreferencesDao(
    storageManager: StorageManager,
    dataLayerType: DataLayerType?
) : StorageTable(storageManager, dataLayerType), PreferenceStore {

    override fun createTables() {
        database().execSql(PreferencesTable.CREATE_TABLE_SQL)
    }

    override fun dropTables() {
        database().execSql("DROP TABLE IF EXISTS preferences")
    }

    /**
     * Only STRING and INT values are accepted. Any other type throws inside apply, before
     * database().insert is called, so nothing is written.
     */
    override fun put(key: String, type: ValueType, value: Any?) {
        database().insert(
            "preferences",
            TypedContentValues().apply {
                putString("key", key)
                when (type) {
                    ValueType.STRING -> putString("value", value as String?)
                    // An INT value must arrive as an Int or null, such as 0 or 1. A Kotlin
                    // Boolean would fail this cast.
                    ValueType.INT -> putInteger("value", value as Int?)
                    else -> throw IllegalArgumentException("Unsupported type: $type")
                }
            }
        )
    }

    /**
     * The single selected column is value, and the when maps the requested ValueType to the
     * matching cursor DataType.
     */
    override fun get(key: String, type: ValueType): DbRow {
        return database().query(
            QueryBuilder(50)
                .select(
                    "preferences",
                    false,
                    "value"
                )
                .from("preferences")
                .whereEqualTo(
                    "preferences",
                    "key",
                    key
                ).toString(),
            when (type) {
                ValueType.STRING -> TypedCursor.DataType.STRING
                ValueType.INT -> TypedCursor.DataType.INT
            }
        )
    }
}
