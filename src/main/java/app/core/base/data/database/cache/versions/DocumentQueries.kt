/*
 * Gives the photo and video version tables two shared queries. insertDocuments writes summary
 * details into documents rows. queryDocuments reads each version row joined to two documents rows:
 * one for the versioned object and one for the version itself.
 */
package app.core.base.data.database.cache.versions

import app.cache.tables2.DocumentCache
import app.catalog.view.action.SummaryActions
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType
import app.core.common.data.database.DatabaseImplementation

/**
 * Each map entry runs its own updateAll on documents, filtered on _id equal to the key. It copies
 * the summary's link to url, icon to directory and price to size, and writes downloaded as false.
 */
fun insertDocuments(database: DatabaseImplementation, toReplace: Map<Long, SummaryActions.Summary>) {
    for ((key, value) in toReplace) {
        val longValue = key
        val profileFabricationInfosRowSummary = value
        database.updateAll(listOf(TableValues("documents", listOf(TypedContentValues().apply {
            putString("url", profileFabricationInfosRowSummary.link)
            putString("directory", profileFabricationInfosRowSummary.icon)
            putLong("size", profileFabricationInfosRowSummary.price)
            putBoolean("downloaded", false as Boolean?)
        }))), QueryBuilder.equalsLong("documents", "_id", longValue))
    }
}

fun queryDocuments(database: DatabaseImplementation, tableName: String, fileType: String, versionFileableType: String): DbRow {

    val query = QueryBuilder(300, null)
    query.select(tableName, true, "catalog_id", "lang_id", "orientation")
    query.select("v", true, "url", "directory", "size")

    query.select("d", true,* DocumentCache.documentColumns)

    query.from(tableName)

    // Join d takes documents with the version row's fileable_id and fileable_type and the
    // requested file_type.
    val documentJoin = QueryBuilder.Join("documents", "d", "fileable_id", tableName, "fileable_id")
    documentJoin.addEqualsString("d", "file_type", fileType)
    documentJoin.addColumnEquals("d", "fileable_type", tableName, "fileable_type")
    query.innerJoin(documentJoin)

    // Join v takes documents whose fileable_id is the version's own _id and whose fileable_type is
    // versionFileableType. Both joins are inner, so a version missing either document is left out.
    val versionJoin = QueryBuilder.Join("documents", "v", "fileable_id", tableName, "_id")
    versionJoin.addEqualsString("v", "file_type", fileType)
    versionJoin.addEqualsString("v", "fileable_type", versionFileableType)
    query.innerJoin(versionJoin)


    // Types are positional: catalog_id, lang_id, orientation, then v's url, directory and size,
    // then DocumentCache.columnTypes, which must follow the order of documentColumns selected for
    // d.
    return database.query(query.toString(), *listOf(DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.LONG).plus(DocumentCache.columnTypes).toTypedArray())
}
