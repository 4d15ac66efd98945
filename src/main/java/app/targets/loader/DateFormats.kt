/*
 * Formats and parses dates with fixed SimpleDateFormat patterns in the default locale, creating a
 * new formatter on each call.
 */
package app.targets.loader

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateFormats {
    companion object {
        /**
         * A null date yields an empty string instead of throwing.
         */
        fun formatLongDate(date: Date?): String {
            return date?.let { SimpleDateFormat("E dd MMM yyyy, HH:mm", Locale.getDefault()).format(it) }
                ?: ""
        }

        fun formatShortDate(date: Date): String {
            return  SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(date)
        }

        fun formatDbDate(date: Date): String {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
        }

        /**
         * Expects the pattern formatDbDate writes; SimpleDateFormat.parse throws ParseException on
         * text it cannot read.
         */
        fun parseDbDate(dbDate: String): Date {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dbDate)
        }
    }
}
