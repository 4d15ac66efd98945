/*
 * Runs as the database callback by clearing credentials stored in AppPreferences.
 */
package app.android.platform

import app.preferences.AppPreferences
import app.core.common.data.database.DatabaseCallbackRunner

open class PlatformCallback : DatabaseCallbackRunner {
  override fun run() {
    AppPreferences.clearCredentials()
  }
}
