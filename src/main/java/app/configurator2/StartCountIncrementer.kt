package app.configurator2

import app.configuration.loading.PreferencesStore as PreferencesData

object StartCountIncrementer : Function1<PreferencesData, Unit> {

    /**
     * A count that was never stored starts at 0, so the first start stores 1.
     */
    override fun invoke(preferences: PreferencesData) {
        preferences.putInt(
            PreferencesData.Key.START_COUNT,
            preferences.getInt(PreferencesData.Key.START_COUNT, 0) + 1
        )
    }
}
