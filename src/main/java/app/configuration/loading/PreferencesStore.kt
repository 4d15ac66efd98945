/*
 * Reads and writes typed preference values through the store from
 * manager.storage.optionsView().preferences(), fetched again on each access. Each Key pairs a
 * storage name with a ValueType. Every getter and setter first checks that type and throws
 * IllegalArgumentException on a mismatch, then reads through readRow or writes with database.put.
 */
package app.configuration.loading

import app.core.common.data.access.stores.local.PreferenceStore
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow

class PreferencesStore(manager: DataLayerManager) : AbstractDataLayer(manager) {

    enum class ValueType {
        INT, STRING
    }

    enum class Key(internal val internalKey: String, internal val type: ValueType) {
        SELECTED_SECONDARY_USER_ID("selected_secondary_user_id", ValueType.STRING),
        NEXT_RATING_POP_UP_DATE("next_rating_popup_date", ValueType.STRING),
        START_COUNT("start_count", ValueType.INT);
    }

    val database: PreferenceStore
        get() = manager.storage.optionsView().preferences()

    /**
     * Runs action on the first row only; with no row it never runs, and the cursor is closed
     * either way.
     */
    fun readRow(key: Key, action: (DbRow) -> Unit) {
        database.get(key.internalKey, key.type).use {
            if (it.moveToNext()) action(it)
        }
    }

    fun getInt(key: Key, defaultValue: Int): Int {
        if (key.type != ValueType.INT) throw IllegalArgumentException("Cannot read  ${key.internalKey} as an int, because it's an ${key.type}")
        var value: Int? = null
        readRow(key) { value = it.getIntegerObject(0) }
        // A missing row or a null column yields defaultValue, while getString returns null
        // instead.
        return value ?: defaultValue
    }

    fun getString(key: Key): String? {
        if (key.type != ValueType.STRING) throw IllegalArgumentException("Cannot read  ${key.internalKey} as a string, because it's an ${key.type}")
        var value: String? = null
        readRow(key) { value = it.getStringOrNull(0) }
        return value
    }

    fun putInt(key: Key, value: Int?) {
        if (key.type != ValueType.INT) throw IllegalArgumentException("Cannot store ${key.internalKey} as an int, because it's an ${key.type}")
        // Here and in putString the value parameter is nullable.
        database.put(key.internalKey, key.type, value)
    }

    fun putString(key: Key, value: String?) {
        if (key.type != ValueType.STRING) throw IllegalArgumentException("Cannot store ${key.internalKey} as a string, because it's an ${key.type}")
        database.put(key.internalKey, key.type, value)
    }
}
