/*
 * Stores the next rating pop-up date in the preferences as a database-formatted date: now, in the
 * default time zone and locale, shifted by the month offset and then the day offset.
 */
package app.configurator2

import app.targets.loader.DateFormats
import app.configuration.loading.PreferencesStore
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class NextRatingDateUpdater(
    private val monthOffset: Int,
    private val dayOffset: Int
) : (PreferencesStore) -> Unit {
    override fun invoke(store: PreferencesStore) {
        val calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())
        // Months are added before days. From 31 January, +1 month clamps to the end of February,
        // and +1 day then gives 1 March.
        calendar.add(Calendar.MONTH, monthOffset)
        calendar.add(Calendar.DATE, dayOffset)
        val time: Date = calendar.time
        store.putString(
            PreferencesStore.Key.NEXT_RATING_POP_UP_DATE,
            DateFormats.formatDbDate(time)
        )
    }
}
