package app.core.common.data.access.stores.local

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Reads and writes stored configurations by id.
 */
interface ConfigurationStore {

    fun exists(configurationId: Long): Boolean

    /** The configuration's own row. */
    fun readRow(configurationId: Long): DbRow

    /** The configuration's accessory rows. */
    fun loadOrNull(configurationId: Long): DbRow

    /** The configuration's shade rows. */
    fun load(configurationId: Long): DbRow

    fun update(configuration: Configuration)

    /**
     * Returns a Long, which the caller can use to refer to the new configuration.
     */
    fun insert(configuration: Configuration): Long
}
