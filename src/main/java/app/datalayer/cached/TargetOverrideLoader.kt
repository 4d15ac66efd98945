/*
 * Loads target overrides for a set of parent ids and attaches them to the matching TargetOverrider
 * objects. applyTargetOverrides picks "furniture" or "accessory" as the parent type and runs two
 * fetches over the mapping's keys: one for accessories and one for shades. loadTargetOverrides
 * walks each cursor. It keys every override by its modifiable type and id, then stores it in the
 * targetOverrides map of every parent listed for that row's parent id.
 */
package app.datalayer.cached

import app.common.Pair2 as Pair
import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.TargetOverrider
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride

/**
 * Loading capabilities for [TargetOverride] objects.
 */
internal class TargetOverrideLoader(instance: DataLayerManager) : DataLayer(instance) {
    /**
     * Query [TargetOverride] for either [Modifiable.ModifiableType.ACCESSORIES]
     * or [Modifiable.ModifiableType.SHADES].
     */
    private fun loadTargetOverrides(
        modifiableType: Modifiable.ModifiableType,
        mapping: Map<Long, List<TargetOverrider>>,
        cursor: DbRow) {
        // use closes the cursor even if reading a row throws.
        cursor.use {
            // Each row overwrites all four temp fields before a new BaseTargetOverride is built
            // from it.
            val temp: BaseTargetOverride.BaseTargetOverrideTemp = BaseTargetOverride.BaseTargetOverrideTemp()
            var parentId: Long
            var modifiableId: Long
            var pair: Pair<Modifiable.ModifiableType, Long>
            var override: BaseTargetOverride
            while (cursor.moveToNext()) {
                parentId = cursor.getLong(0)
                val parents: List<TargetOverrider>? = mapping[parentId]
                // Rows whose parent id is not in the mapping are skipped.
                if (parents != null) {
                    modifiableId = cursor.getLong(1)
                    pair = Pair(modifiableType, modifiableId)
                    temp.name = cursor.getStringOrNull(2)
                    temp.guidance = cursor.getStringOrNull(3)
                    temp.configTarget = cursor.getStringOrNull(4)
                    temp.rotationIncrement = cursor.getFloatOrNull(5)
                    override =
                        BaseTargetOverride(temp)
                    // All parents sharing the id get the same override instance. A later row with
                    // the same type and modifiable id replaces the earlier entry.
                    for (parent in parents) {
                        parent.targetOverrides().put(pair, override)
                    }
                }
            }
        }
    }

    /**
     * Query [TargetOverride] for either [Furniture] or [Item].
     */
    fun applyTargetOverrides(furnitures: Boolean, mapping: Map<Long, List<TargetOverrider>>) {
        val ids: Set<Long> = mapping.keys
        val parentType: String
        parentType = if (furnitures) "furniture" else "accessory"
        // Accessory overrides come from projectSearchFetcher and shade overrides from
        // projectSearchCache, both keyed by the same parent type and ids.
        loadTargetOverrides(
            Modifiable.ModifiableType.ACCESSORIES, mapping,
            manager.storage.catalogView().projectSearchFetcher().fetch(parentType, ids)
        )
        loadTargetOverrides(
            Modifiable.ModifiableType.SHADES, mapping,
            manager.storage.catalogView().projectSearchCache().fetch(parentType, ids)
        )
    }
}
