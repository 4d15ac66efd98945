/*
 * Stores local tags and their links to taggable objects in two SQLite tables, local_tag and
 * local_tag_link, through the shared database helper. Link rows tie a taggable type and id to a
 * tag id. Removing links can also remove tag rows: a trigger created in createTables deletes a tag
 * once its last link is gone. Saving a tag and linking taggables are separate calls, so a caller
 * passes tag ids that it already has into tagAll.
 */
package app.cache.capture

import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.common.Pair2
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import app.core.common.data.database.schema.tables.LocalTagTable as LocalTagSchema
import app.core.common.data.database.schema.tables.LocalTagLinkTable as LocalTagLinkSchema
import app.core.common.data.access.stores.local.TagStore

internal class LocalTagTable(storageManager: StorageManager,
                             dataLayer: DataLayerManager.DataLayerType?) : StorageTable(storageManager, null), TagStore {

    override fun tagTaggable(type: Taggable.TaggableType, taggableId: Long, tagIds: MutableCollection<Long>) {
        // Deletes only the links that match all three conditions. Links of the same taggable to
        // other tags stay. Each deleted link fires the cleanup trigger, which removes its tag if
        // no other link points to it.
        database().delete("local_tag_link", QueryBuilder.utils.andAll(
                QueryBuilder.utils.equalsString("local_tag_link", "taggable_type",
                        type.dbValue),
                QueryBuilder.utils.equalsLong("local_tag_link", "taggable_id",
                        taggableId),
                QueryBuilder.utils.inClause("local_tag_link", "tag_id",
                        tagIds)
        ))
    }

    override fun findTaggables(tag: LocalTag?, type: Taggable.TaggableType?,
                               taggableIds: Collection<Long>): DbRow {
        // The first column depends on the filters: the link's taggable_id when ids are given,
        // otherwise the constant 0. The caller always reads four columns: LONG, LONG, STRING and
        // STRING.
        val query = QueryBuilder(100)
        val filterNeeded = type != null || taggableIds.isNotEmpty()
        if (taggableIds.isNotEmpty()) {
            query.select("local_tag_link", true,
                    "taggable_id")
        } else {
            query.selectLiteral(0L, true)
        }

        query.select("local_tag", true,
                "_id", "name",
                "category")
        query.from("local_tag")
        // The join to local_tag_link is added only when a type or ids restrict the result. With a
        // null type and no ids, every matching local_tag row comes back, whether it has links or
        // not.
        if (filterNeeded) {
            val tagJoin = QueryBuilder.Join("local_tag_link", "tag_id",
                    "local_tag", "_id")
            if (type != null) {
                tagJoin.addEqualsString("local_tag_link", "taggable_type", type.dbValue)
            }
            if (taggableIds.isNotEmpty()) {
                tagJoin.addIn("local_tag_link", "taggable_id", taggableIds)
            }
            query.innerJoin(tagJoin)
        }
        // A non-null tag narrows the result to the tag with the same category and name. Its id is
        // not used.
        if (tag != null) {
            query.whereEqualTo("local_tag", "category", tag.category())
            query.whereEqualTo("local_tag", "name", tag.name())
        }
        return database().query(query.toString(),
                TypedCursor.DataType.LONG,
                TypedCursor.DataType.LONG,
                TypedCursor.DataType.STRING,
                TypedCursor.DataType.STRING
        )
    }

    override fun tagAll(taggablesAndTagIds: Collection<Pair2<Taggable<*>, Long>>) {
        // An empty input returns before any insert.
        if (taggablesAndTagIds.isEmpty()) return

        val allTagValues = ArrayList<TypedContentValues>(taggablesAndTagIds.size)
        taggablesAndTagIds.forEach { taggableAndTagId ->
            val values = TypedContentValues()
            values.putString("taggable_type", taggableAndTagId.first.taggableType().dbValue)
            values.putLong("taggable_id", taggableAndTagId.first.taggableId())
            values.putLong("tag_id", taggableAndTagId.second)
            allTagValues.add(values)
        }

        // All link rows go into local_tag_link through a single insertAll call, one row per pair.
        database().insertAll(mutableListOf(TableValues("local_tag_link", allTagValues)))
    }

    override fun saveTag(tag: LocalTag): Long {
        val values = TypedContentValues()
        values.putString("name", tag.name())
        values.putString("category", tag.category())
        // Returns the result of insertOrReplace for a row keyed only by name and category.
        return database().insertOrReplace("local_tag", values)
    }

    override fun createTables() {
        // local_tag is created before local_tag_link because the link table's foreign key
        // references it.
        database().execSql("CREATE TABLE local_tag (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,category TEXT NOT NULL )")
        database().execSql(LocalTagSchema.CATEGORY_NAME_INDEX)
        // The link table declares ON DELETE CASCADE on tag_id, so deleting a tag row targets its
        // links.
        database().execSql("CREATE TABLE local_tag_link (_id INTEGER PRIMARY KEY,taggable_type TEXT NOT NULL,taggable_id INTEGER NOT NULL,tag_id INTEGER NOT NULL, FOREIGN KEY (tag_id) REFERENCES local_tag (_id) ON DELETE CASCADE )")
        database().execSql(LocalTagLinkSchema.TAGGABLE_INDEX)
        database().execSql(LocalTagLinkSchema.TAG_ID_INDEX)
        // After each link deletion, the trigger deletes the old tag if no remaining link row has
        // its id. For example, with tag 5 linked to two taggables, removing one link keeps tag 5,
        // and removing the second deletes it.
        database().execSql("CREATE TRIGGER IF NOT EXISTS localtag_link_delete_cleanup AFTER DELETE ON local_tag_link BEGIN DELETE FROM local_tag WHERE _id = old.tag_id AND NOT EXISTS ( SELECT _id FROM local_tag_link WHERE local_tag_link.tag_id = local_tag._id); END;")
    }

    override fun dropTables() {
        database().execSql("DROP TABLE IF EXISTS local_tag")
        database().execSql("DROP TABLE IF EXISTS local_tag_link")
    }
}
