/*
 * Declares keyed preference writes and reads, both typed by a ValueType; reads return a DbRow.
 */
package app.core.common.data.access.stores.local

import app.configuration.loading.PreferencesStore
import app.data.cached.DbRow

interface PreferenceStore {

    fun put(key: String, valueType: PreferencesStore.ValueType, value: Any?)

    fun get(key: String, valueType: PreferencesStore.ValueType): DbRow
}
