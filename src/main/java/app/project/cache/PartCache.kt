/*
 * Keeps a running list of parts for each instance id under the object's single lock, so put,
 * remove and clear never interleave. remove drops an id's entry once its list is empty.
 */
package app.project.cache

import com.talrerel.osmose.core.model.objects.server.BasePart

/**
 * The parts whose data the configurator's queued part operations load from the catalogue cache,
 * by configuration instance id. The model clears it when it cancels its queued operations.
 */
object PartCache {
    private val parts = HashMap<Long, MutableList<BasePart<*>>>()

    /** Records [loaded] as being loaded for the configuration [instanceId]. */
    @Synchronized
    fun put(instanceId: Long, loaded: List<BasePart<*>>) {
        // Duplicates are kept, so putting the same part twice stores it twice.
        parts.getOrPut(instanceId) { ArrayList() }.addAll(loaded)
    }

    /** Drops [unloaded] from the parts of the configuration [instanceId]. */
    @Synchronized
    fun remove(instanceId: Long, unloaded: List<BasePart<*>>) {
        val loaded = parts[instanceId] ?: return
        // removeAll drops every copy of each listed part, so a part put twice is gone after one
        // remove.
        loaded.removeAll(unloaded)
        if (loaded.isEmpty()) {
            parts.remove(instanceId)
        }
    }

    @Synchronized
    fun clear() {
        parts.clear()
    }
}
