/*
 * Clears the stored start count and has NextRatingDateUpdater set the next rating date from
 * startCount.
 */
package app.configurator2

import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.configuration.loading.PreferencesStore

/**
 * Clears the start count and pushes the next rating date startCount months ahead.
 */
class StartCountResetter(
    private val startCount: Int
) : (PreferencesStore) -> Unit {
    /**
     * DataLayer.instance must be set when this runs. Otherwise the !! throws NullPointerException
     * after the start count has already been cleared.
     */
    override fun invoke(store: PreferencesStore) {
        store.putInt(
            PreferencesStore.Key.START_COUNT,
            null
        )

        // The store passed in is not the one updated here; the date goes to the DataLayer
        // preferences source.
        NextRatingDateUpdater(startCount, 0).invoke(
            DataLayer.instance!!.getDataLayer(DataLayerManager.DataLayerType.PREFERENCES) as PreferencesStore
        )
    }
}
