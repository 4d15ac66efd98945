/*
 * Increments the stored start count by one. A missing value counts as 0, so the first call stores
 * 1.
 */
package app.configurator2

import app.configuration.loading.PreferencesStore

object StartCountIncrementer : Function1<PreferencesStore, Unit> {

    override fun invoke(preferences: PreferencesStore) {
        preferences.putInt(
            PreferencesStore.Key.START_COUNT,
            preferences.getInt(PreferencesStore.Key.START_COUNT, 0) + 1
        )
    }
}
