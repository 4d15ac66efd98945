/*
 * Decides from stored preferences whether the rating prompt should show. It records a yes in the
 * shared BooleanRef, which the caller reads after withPreferences returns, and pushes the next
 * prompt date forward.
 */
package app.configurator2

import app.controller2.AppController
import app.targets.loader.DateFormats
import app.configuration.loading.PreferencesStore
import kotlin.jvm.internal.Ref
import java.util.Date

class RatingPromptChecker(val flag: Ref.BooleanRef) : Function1<PreferencesStore, Unit> {

    override fun invoke(preferences: PreferencesStore) {
        // Requires a start count of at least 5; a missing count reads as 0.
        if (preferences.getInt(PreferencesStore.Key.START_COUNT, 0) >= 5) {
            val lastRating: Long? = AppController.getApiClient().dialogManager.lastRatingPopUpTime()
            val now = System.currentTimeMillis()
            // 30 seconds
            if (lastRating != null && now - lastRating >= 30000) {
                val rawRatingPopUpDate = preferences.getString(PreferencesStore.Key.NEXT_RATING_POP_UP_DATE)
                val ratingPopUpDate: Date? =
                    if (rawRatingPopUpDate != null) {
                        try {
                            DateFormats.parseDbDate(rawRatingPopUpDate)
                        } catch (e: Exception) {
                            null
                        }
                    } else null

                // A missing or unparsable next date counts as due.
                if (ratingPopUpDate == null || Date().after(ratingPopUpDate)) {
                    flag.element = true
                    PreferencesAccess.withPreferences(NextRatingDateUpdater(0, 1))
                }
            }
        }
    }
}
