/*
 * Fills the targets maps of modifiables in one batch. Modifiables that are not yet ready are
 * grouped by container id and fileable key. Per-container counts by target id come from an LRU
 * cache or from one count query. A single target query then returns targets whose overridable flag
 * is recomputed from those counts, and each target is stored into every modifiable that shares the
 * row's container and key. The cache, the queries, the mappers and modifiables are dereferenced
 * with !!, so they must be set before loadTargets.
 */
package app.targets.loader

import app.common.function.BiMapper
import app.common.function.Mapper
import app.common.function.TriMapper
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.util.LruCache
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * A loader for the targets of [Modifiable]s.
 */
object TargetLoader {
    class LoaderInput() {
        @JvmField var type: Modifiable.ModifiableType? = null
        @JvmField var associatedCatalog : Catalog? = null
        @JvmField var cache : LruCache<Long, MutableMap<Long, Long>>? = null
        @JvmField var containerIdsQuery : Mapper<Collection<Long>, DbRow>? = null
        @JvmField var targetQuery : TriMapper<String, Collection<Long>, Collection<Long>, DbRow>? = null
        @JvmField var targetExtractor : BiMapper<DbRow, Catalog, BaseTarget>? = null
        @JvmField var targetIdReader : Mapper<DbRow, Long>? = null
        @JvmField var containerId : Mapper<DbRow, Long>? = null
        @JvmField var modifiables : Collection<Modifiable>? = null
    }

    /**
     * Within one container, holds the modifiables keyed by fileableInfo.second, the key the target
     * query returns through targetIdReader.
     */
    private class ModifiableGroup {
        val modifiablesByKey = mutableMapOf<Long, MutableList<Modifiable>>()
    }

    /**
     * Loads all targets for the modifiables in [LoaderInput.modifiables] whose construction
     * data isn't ready yet, of type [LoaderInput.type], using data from [LoaderInput.associatedCatalog].
     */
    @JvmStatic
    fun loadTargets(input: LoaderInput) {
        val groups = mutableMapOf<Long, ModifiableGroup>()
        val ids = mutableSetOf<Long>()
        val containerIds = mutableSetOf<Long>()
        var container: String? = null
        for (modifiable in input.modifiables!!) {
            val containerId = modifiable.containerId(input.type)
            // Modifiables that are already ready, or that have no container id for this type, are
            // skipped and receive no targets.
            if (modifiable.isConstructionDataReady || containerId == null) {
                continue
            }
            val fileableInfo = modifiable.fileableInfo
            // Only the first container name found is kept, and it is used for the whole target
            // query.
            container = container ?: fileableInfo.first
            ids.add(modifiable.fileableInfo.second)
            containerIds.add(containerId)

            val group = groups.getOrPut(containerId) {
                ModifiableGroup()
            }
            val modifiables = group.modifiablesByKey.getOrPut(fileableInfo.second) {
                mutableListOf<Modifiable>()
            }
            modifiables.add(modifiable)
        }

        // If no modifiable was collected, no query runs.
        container ?: return

        val fromCache = mutableMapOf<Long, MutableMap<Long, Long>>()
        val notInCache = mutableListOf<Long>()
        // Per-container counts by target id, taken from the cache or else queried and cached.
        containerIds.forEach { containerId ->
            val counts = input.cache!!.get2(containerId)
            if (counts != null) {
                fromCache[containerId] = counts
            } else {
                notInCache.add(containerId)
            }
        }
        // The count query runs with all container ids, not only the uncached ones, and each row is
        // (container id, target id, count). Uncached ids start with empty maps, so a container
        // with no rows still gets an empty map.
        if (notInCache.isNotEmpty()) {
            notInCache.forEach { fromCache[it] = mutableMapOf() }
            input.containerIdsQuery!!.call(containerIds).use { cursor ->
                while (cursor.moveToNext()) {
                    fromCache[cursor.getLong(0)]!![cursor.getLong(1)] = cursor.getLong(2)
                }

                // Each uncached container's map is then stored in the cache, empty ones included,
                // so later loads find it there.
                notInCache.forEach { id ->
                    fromCache[id]?.run {
                        input.cache!!.put(id, this)
                    }
                }
            }
        }

        input.targetQuery!!.apply(container, ids, containerIds).use { cursor ->
            val fetched = mutableListOf<BaseTarget>()
            // Counts are looked up again only when the row's container id changes, so consecutive
            // rows of one container reuse the same map; the -1 start forces a lookup on the first
            // row.
            var containerId = -1L
            var counts: MutableMap<Long, Long>? = mutableMapOf()
            while (cursor.moveToNext()) {
                val target = input.targetExtractor!!.apply(cursor, input.associatedCatalog)
                fetched.add(target)
                val rowContainerId = input.containerId!!.call(cursor)
                if (containerId != rowContainerId) {
                    counts = fromCache[rowContainerId]
                    containerId = rowContainerId
                }
                // Only targets already marked overridable are recomputed. A count of 1 defers to
                // isRemovable, a count above 0 keeps the flag true, and a missing or zero count
                // clears it. For example, a count of 3 stays true and a count of 0 becomes false.
                if (target.overridable()) {
                    (counts!![target.id()]).let {
                        val overridable = if (it != null && it == 1L) target.isRemovable else it != null && it > 0L
                        target.setOverridable(overridable)
                    }
                }

                // A row whose container or key matches no group is still fetched and gets
                // documents, but it is stored on no modifiable.
                val group = groups[rowContainerId]
                val modifiables = group?.modifiablesByKey?.get(input.targetIdReader!!.call(cursor))

                modifiables?.forEach { modifiable ->
                    val targets = modifiable.targets<BaseTarget>(input.type)
                    // Targets are keyed by target id, so a repeated id replaces the earlier entry.
                    targets[target.id()] = target
                }
            }

            // Runs inside use{}, so documents are attached once for all fetched targets, before
            // the cursor closes.
            DataLayerManager.instance!!.documents.attachDocuments(fetched)
        }
    }
}
