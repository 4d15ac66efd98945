/*
 * Marks the shared cache state with the same true flag that PostProcessDatabase passes as
 * isPostProcessFinished.
 */
package app.api.calls

import app.cache.database.CacheStateStore
import app.core.common.data.database.DatabaseModule

object CacheRefresher : Runnable {
    override fun run() {
        val connection = DatabaseModule.instance!!.configurationStore
        CacheStateStore.updateCacheState(connection.implementation!!, true)
    }
}
