/*
 * Gives callers a PreferencesStore taken from the shared DataLayerManager, and schedules the next
 * rating prompt date through NextRatingDateUpdater.
 */
package app.configurator2

import app.data.cached.DataLayerManager
import app.configuration.loading.PreferencesStore

/**
 * Access to the preferences data layer.
 */
object PreferencesAccess {

    var enabled = false

    enum class ReportCategory(val analyticsKey: String) {
        AR_PROBLEMS("ar_problems"),
        BUGS("bugs"),
        DOWNLOAD_PROBLEMS("download_problems"),
        MISSING_PRODUCTS("missing_products"),
        MISSING_PURCHASE("missing_purchase"),
        OTHER("other");

    }

    fun updateRatingDate(weeks: Int = 0, months: Int = 0) {
        // The second argument is weeks * 7, so updateRatingDate(weeks = 2) passes 0 and 14.
        withPreferences(NextRatingDateUpdater(months, weeks * 7))
    }

    fun withPreferences(action: (PreferencesStore) -> Unit) {
        // Fails with a NullPointerException if DataLayerManager.instance is not set yet.
        val preferences = DataLayerManager
            .instance!!
            .getDataLayer(
                DataLayerManager.DataLayerType.PREFERENCES
            ) as PreferencesStore
        action(preferences)
    }
}
