/*
 * Adds schema creation and version-upgrade hooks to UnitCallback.
 */
package app.core.common.data.database

import app.catalog.view2.UnitCallback

interface DatabaseListener : UnitCallback {

    fun onCreate()

    fun onUpgrade(oldVersion: Int, newVersion: Int): Boolean
}
