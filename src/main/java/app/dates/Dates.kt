package app.dates

import app.targets.loader.DateFormats
import java.util.Date

/** This date in the short display format. */
fun Date.formatShortDate(): String = DateFormats.formatShortDate(this)
