/*
 * Declares a callback that receives a setting item as a result.
 */
package app.listener

import app.settings.items.SettingItem

interface ResultListener {
    fun onResult(setting: SettingItem)
}
