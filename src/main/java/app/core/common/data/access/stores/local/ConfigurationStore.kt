package app.core.common.data.access.stores.local

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Reads and writes stored configurations by id.
 */
interface ConfigurationStore {

    fun exists(configurationId: Long): Boolean

    /**
     * Three lookup variants exist: plain, OrThrow and OrNull. Only findByIdOrNull declares a
     * nullable return.
     */
    fun findById(configurationId: Long): DbRow

    fun findByIdOrThrow(configurationId: Long): DbRow

    fun findByIdOrNull(configurationId: Long): DbRow?

    fun update(configuration: Configuration)

    /**
     * Returns a Long, which the caller can use to refer to the new configuration.
     */
    fun insert(configuration: Configuration): Long
}
