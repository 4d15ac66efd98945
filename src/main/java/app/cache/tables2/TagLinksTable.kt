/*
 * Stores tag-to-item links in the tag_links table: each record names a tag, an item id and the
 * item's taggable type. sendCall checks the type string against Taggable.TaggableType before
 * building a row, and stores the type's dbValue rather than the raw string. create builds the
 * table and then runs index statements taken from TagLinkIndexes. prepareTable drops the table or
 * empties it.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.cache.tables.TagLinkIndexes
import app.common.Pair2
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

/**
 * Handles read/write of data about the `tag_links` table.
 */
internal class TagLinksTable constructor(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) : CacheTable(cacheManager, null) {
    /**
     * Every input yields one TableValues, which is empty when the type is rejected, so the count
     * of items matches the input count.
     */
    override fun sendCall(
        call: ApiCall,
        content: io.reactivex.rxjava3.core.Flowable<ValueMap>
    ): io.reactivex.rxjava3.core.Flowable<TableValues> = content.map { taggablePivot ->
        val taggableType = try {
            // A missing key gives an empty string, which goes through the same check as any other
            // value.
            Taggable.TaggableType.safeFromValue(taggablePivot.getStringOrEmpty(TAGGABLE_TYPE))
        } catch (e: IllegalArgumentException) {
            // Entries with an unknown taggable type produce no row.
            return@map TableValues(tableName, emptyList())
        }
        val row = TypedContentValues().apply {
            putLong("_id", taggablePivot.getLongOrNull("id"))
            putLong(TAG_ID, taggablePivot.getLongOrNull(TAG_ID))
            putLong(TAGGABLE_ID, taggablePivot.getLongOrNull(TAGGABLE_ID))
            // The stored value is the enum's dbValue, so the column holds that form even when the
            // source spelling differs.
            putString(TAGGABLE_TYPE, taggableType.dbValue)
        }
        TableValues(tableName, arrayListOf(row))
    }

    override fun create() {
        database.execSql(
            "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY," +
                    "$TAG_ID INTEGER," +
                    "$TAGGABLE_ID INTEGER," +
                    "$TAGGABLE_TYPE TEXT )"
        )
        // These index statements are defined in TagLinkIndexes, so they must name this table and
        // these columns.
        database.execSql(TagLinkIndexes.taggableIndex)
        database.execSql(TagLinkIndexes.tagIdIndex)
    }

    /**
     * true drops the table and its indexes. false deletes every row and keeps the table.
     */
    override fun prepareTable(dropTables: Boolean) {
        val database = database
        if (dropTables) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }

    override val tableName: String
        get() = "tag_links"

    companion object {
        private const val TAG_ID = "tag_id"
        private const val TAGGABLE_ID = "taggable_id"
        private const val TAGGABLE_TYPE = "taggable_type"
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()
}
