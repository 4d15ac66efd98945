/*
 * Keeps a local SQLite cache of API documents in the "documents" table, with "documents_temp"
 * holding a snapshot of the previous rows. sendCall turns each API record into at most one row,
 * picking the I3DB file or the regular file. In the branch that snapshots, prepareAndRelease
 * copies documents into documents_temp and then empties documents. fetch later joins that snapshot
 * with the new rows, deleting stale cached files and marking unchanged ones as downloaded, so the
 * snapshot must be taken before the new rows arrive. The remaining overrides run filtered sums,
 * counts and selects, or flip the ignored and downloaded flags of single rows.
 */
package app.cache.tables2

import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import app.database.tables.deleteReferencedRows
import app.database.tables.dropTable
import app.cache.tables.DocumentTables
import app.cache.database.DatabaseCache
import app.common.CommonUtils
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.datalayer.cached.VersionCache as VersionData
import app.catalog.view.action.FilterActions
import app.configurator3.documentQuery
import app.documents.files.DocumentFiles
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.documents.FileType
import com.talrerel.osmose.core.model.enums.documents.FileableType
import com.talrerel.osmose.core.model.enums.documents.InternalType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import java.io.File

class DocumentCache(cacheManager: DatabaseCache, dataLayerType: DataLayerManager.DataLayerType) : CacheTable(cacheManager, dataLayerType), FilterActions {
    /**
     * No linked tables are declared for documents.
     */
    override val linkedTables get() = emptyList<Pair2<String, String>>()

    /**
     * Builds the documents table with its four indexes, then documents_temp with its own index, so
     * the later diff in fetch has a table to read.
     */
    override fun create() {
        database.execSql(DocumentTables.createTableSql)
        database.execSql(DocumentTables.fileableIndex)
        database.execSql(DocumentTables.fileTypeIndex)
        database.execSql(DocumentTables.downloadIndex)
        database.execSql(DocumentTables.internalIndex)
        database.execSql(DocumentTables.DocumentsTempTables.createTempTableSql)
        database.execSql(DocumentTables.DocumentsTempTables.tempIndex)
    }

    override val tableName: String get() = "documents"
    override val tableAlias: String get() = "documents"

    /**
     * Deletes every documents row but leaves the cached files and documents_temp in place.
     */
    override fun emptyTable() {
        clearTable(false, false)
    }

    override fun prepareTable(drop: Boolean) {
        // Clears the cached files and documents_temp as well, dropping both tables when
        // drop is true.
        clearTable(drop, true)
    }

    override fun prepareAndRelease(isSwitchingOptions: Boolean, mayHaveToReleaseTalreRelDocuments: Boolean) {
        // Picks the _id of every row that is not a TALREREL document.
        val queryBuilder = QueryBuilder(100).apply {
            select("documents", true, "_id")
            from("documents")
            whereString("documents", "internal_type", QueryBuilder.Operator.NOTEQUAL, InternalType.TALREREL.value())
        }
        // Rows whose internal_type is not the TALREREL value are deleted here before either
        // branch runs.
        deleteReferencedRows(database, "documents", queryBuilder)
        if (mayHaveToReleaseTalreRelDocuments) {
            if (!mayHaveToReleaseTalreRelDocuments) {
                prepareTable(false)
                closeDataLayer()
            }
        } else {
            // Resets documents_temp with dropTable and copies every documents row into it. The
            // SELECT * copy relies on both tables having the same column layout; when switching
            // options, the earlier snapshot is kept.
            if (!isSwitchingOptions) {
                dropTable(database, "documents_temp", false)
                database.execSql("INSERT INTO documents_temp SELECT * FROM documents")
            }
            // Documents are emptied but the files stay on disk, so fetch can still find and reuse
            // files listed in documents_temp.
            clearTable(false, false)
        }
    }

    /**
     * True drops documents (and documents_temp when clearFiles is set); false only deletes their
     * rows. Dropped tables are not recreated here.
     */
    fun clearTable(shouldCreateTableAfterDrop: Boolean, clearFiles: Boolean) {
        database.also {
            if (shouldCreateTableAfterDrop) {
                it.execSql("DROP TABLE IF EXISTS documents")
            } else {
                it.delete("documents", null)
            }
        }

        if (clearFiles) {
            // Removes the whole cache directory for documents before documents_temp is cleared.
            Model.files().delete(DocumentFiles.directoryFor(DirectoryType.CACHE).absolutePath)
            database.also {
                if (shouldCreateTableAfterDrop) {
                    it.execSql("DROP TABLE IF EXISTS documents_temp")
                } else {
                    it.delete("documents_temp", null)
                }
            }
        }
    }

    /**
     * Each API record becomes a TableValues holding one row, or an empty list when the record is
     * skipped.
     */
    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> = content.map { document ->
        val empty = emptyList<TypedContentValues>()

        val row = TypedContentValues()
        val documentValues = ArrayList<TypedContentValues>()
        val type: String; val fileableType: String
        try {
            // An unknown type or fileable_type throws IllegalArgumentException, which the catch
            // below turns into an empty result.
            type = FileType.safeFromValue(document.getStringOrNull("type"))
            fileableType = FileableType.safeFromValue(document.getStringOrNull("fileable_type"))
            // Marker sets are skipped unless Vuforia data is needed.
            if (!ModelConfiguration.isVuforiaDataNeeded && fileableType == "markerset") {
                return@map TableValues(tableName, empty)
            }
        } catch (e: IllegalArgumentException) {
            return@map TableValues(tableName, empty)
        }
        // A missing fileable_id throws NullPointerException; the catch above does not cover it, so
        // the error reaches the Flowable.
        val fileableId = document.getLongOrNull("fileable_id")!!
        row.putLong("internal_id", document.getLongOrNull("id"))
        row.putString("internal_type", InternalType.TALREREL.value())
        val isModel = type == "model"
        var url: String? = null
        var size: Long?
        if (isModel && (fileableType == "structure" || fileableType == "accessory")) {
            val versionData = DataLayerManager.instance!!.getData(DataLayerManager.DataLayerType.VERSION) as VersionData
            if (ModelConfiguration.isI3DBEnabled && versionData.getVersion().enableI3dbVersion) {
                url = document.getStringOrNull("file_url_i3db")
                size = document.getLongOrNull("file_size_i3db")
            } else {
                size = null
            }
        } else {
            size = null
        }
        // Falls back to the regular file when no I3DB file is available
        if (url == null) {
            url = document.getStringOrNull("file_url")
            size = document.getLongOrNull("file_size")
        }
        row.putString("url", url)
        row.putLong("size", size)
        row.putLong("position", document.getLongOrNull("position"))
        row.putString("file_type", type)
        row.putLong("fileable_id", fileableId)
        row.putString("fileable_type", fileableType)
        // The directory is derived from file type, fileable type and fileable id, so the same
        // document always maps to the same cache file name.
        row.putString("directory", DocumentFiles.cacheFileName(type, fileableType, fileableId))
        // New rows start as not downloaded and not ignored; fetch sets downloaded again for
        // documents whose file can be reused.
        row.putBoolean("downloaded", false)
        row.putBoolean("ignored", false)
        // last_modification is what fetch compares against the snapshot to decide whether a
        // document changed.
        row.putLong("last_modification", document.getLong("updated_at"))
        documentValues.add(row)
        TableValues("documents", documentValues)
    }

    override fun fetch(apiMode: ApiMode, serverDiffConfiguration: Map<DatabaseCache.CacheType, Boolean>): Completable = Completable.fromAction {
        // The diff runs when the DOCUMENTS entry is false or absent; only an explicit true skips
        // it.
        if (serverDiffConfiguration[DatabaseCache.CacheType.DOCUMENTS] != true) {
            // Keeps downloaded files whose document is unchanged and deletes the others
            val queryTypes = arrayOf(*columnTypes, TypedCursor.DataType.LONG)
            val queryBuilderDownloadDiff = QueryBuilder(200).also {
                it.select("documents_temp", false, *documentColumns)
                it.select("documents", false, "_id")
                it.from("documents_temp")
                // The join matches on internal_id and equal last_modification, so a changed or
                // removed document leaves documents._id null.
                it.leftJoin(QueryBuilder.Join("documents", "internal_id", "documents_temp", "internal_id").apply {
                    addColumnEquals("documents_temp", "last_modification", "documents", "last_modification")
                })
            }
            val unlinkedFileIds = ArrayList<Long>()
            database.query(queryBuilderDownloadDiff.toString(), *queryTypes).use {
                while (it.moveToNext()) {
                    val document = DataLayerManager.instance!!.documents.readDocument(it, 0)
                    if (document.isDownloaded) {
                        val updatedFileId = it.getLongObject(queryTypes.size - 1)
                        val cachedFile = DocumentFiles.cachedFile(document)
                        if (cachedFile != null) {
                            if (updatedFileId == null) {
                                // The file of a changed or removed document is deleted; a failed
                                // delete is only logged.
                                if (cachedFile.exists() && !cachedFile.delete()) System.err.println("Could not delete ${cachedFile.absolutePath}")
                            }
                            else if (cachedFile.exists()) unlinkedFileIds.add(updatedFileId)
                        }
                    }
                }
            }
            val contentValues = listOf(TypedContentValues().also {
                it.putBoolean("downloaded", true)
            })
            val tableValues = listOf(TableValues("documents", contentValues))
            // Ids are passed with 700 as the batch size, so each IN clause holds only a bounded
            // number of ids.
            CommonUtils.forEachBatch(unlinkedFileIds, 700) { longs ->
                database.updateAll(tableValues, QueryBuilder.inClause("documents", "_id", longs))
            }
        }
        // The catalogs cache is cleared whether or not the diff ran.
        DataLayerManager.instance!!.catalogs.clearCache()
    }

    /**
     * Total size of the documents that are not downloaded yet.
     */
    override fun applyFilters(
        fileTypesForDownloadMode: Set<String>,
        photoFileableTypes: Set<String>
    ): DbRow = database.query(
        QueryBuilder(60).also { queryBuilder ->
            queryBuilder.selectSum("documents", "size")
            // The query yields a single LONG column holding the sum of size.
            queryBuilder.from("documents")
            applyFileFilters(queryBuilder, fileTypesForDownloadMode, photoFileableTypes)
            // Photoversion documents and rows already downloaded are left out of the total.
            queryBuilder.whereString("documents", "fileable_type", QueryBuilder.Operator.NOTEQUAL, "photoversion")
            queryBuilder.whereBoolean("documents", "downloaded", false)
        }.toString(),
        TypedCursor.DataType.LONG
    )

    /**
     * Number of the documents that are not downloaded yet.
     */
    override fun filterBy(
        fileTypesForDownloadMode: Set<String>,
        photoFileableTypes: Set<String>,
        needEndownloaded: Boolean
    ): DbRow = database.query(
        QueryBuilder(50).also { queryBuilder ->
            queryBuilder.countColumn("documents", "_id", false)
            // Uses the same filters as the size total above, so the count and the sum describe the
            // same rows.
            queryBuilder.from("documents")
            applyFileFilters(queryBuilder, fileTypesForDownloadMode, photoFileableTypes)
            queryBuilder.whereString("documents", "fileable_type", QueryBuilder.Operator.NOTEQUAL, "photoversion")
            queryBuilder.whereBoolean("documents", "downloaded", false)
            // When needEndownloaded is true, documents marked ignored are also left out of the
            // count.
            if (needEndownloaded) {
                queryBuilder.whereBoolean("documents", "ignored", false)
            }
        }.toString(),
        TypedCursor.DataType.LONG
    )

    override fun getFiles(ids: List<Long>): List<File> {
        // An empty id list returns at once without querying.
        if (ids.isEmpty()) return emptyList()

        val files = ArrayList<File>()

        // The given ids are matched as internal ids, not as row _id values.
        documentQuery(internalIds = ids.toSet()).use {
            while (it.moveToNext()) {
                val document = DataLayerManager.instance!!.documents.readDocument(it, 0)
                // Documents with no cached file are skipped, so the result can be shorter than
                // ids.
                DocumentFiles.cachedFile(document)?.also(files::add)
            }
        }

        return files
    }

    /**
     * Marks a single row, chosen by _id, as ignored.
     */
    override fun selectFilter(filterId: Long) {
        database.updateAll(
            listOf(TableValues("documents", listOf(TypedContentValues().also {
                it.putBoolean("ignored", true)
            }))),
            QueryBuilder.equalsLong("documents", "_id", filterId)
        )
    }

    /**
     * Marks a single row as downloaded and clears its ignored flag.
     */
    override fun removeFilterBy(filterId: Long) {
        database.updateAll(
            listOf(TableValues("documents", listOf(TypedContentValues().also {
                it.putBoolean("downloaded", true)
                it.putBoolean("ignored", false)
            }))),
            QueryBuilder.equalsLong("documents", "_id", filterId)
        )
    }

    /**
     * Each optional filter is added only when given, and all of them combine with the file filters
     * and the photoversion exclusion.
     */
    override fun applyFilters(
        fileTypes: Set<String>,
        photoFileableTypes: Set<String>,
        fileableIds: Set<Long>,
        fileableType: String?,
        areDownloaded: Boolean?,
        internalIds: Set<Long>?,
        ids: Set<Long>?
    ): DbRow = database.query(
        QueryBuilder(100).also { queryBuilder ->
            queryBuilder.select("documents", false, *documentColumns)
            queryBuilder.from("documents")
            applyFileFilters(queryBuilder, fileTypes, photoFileableTypes)
            queryBuilder.whereString("documents", "fileable_type", QueryBuilder.Operator.NOTEQUAL, "photoversion")
            // Internal ids are only unique among TALREREL documents, so the type is filtered
            // along with them.
            internalIds?.also {
                queryBuilder.whereIn("documents", "internal_id", it)
                queryBuilder.whereEqualTo("documents", "internal_type", InternalType.TALREREL.value())
            }
            ids?.also { queryBuilder.whereIn("documents", "_id", it) }
            // An empty fileableIds set means no fileable_id restriction.
            if (fileableIds.isNotEmpty()) queryBuilder.whereIn("documents", "fileable_id", fileableIds)
            fileableType?.also { queryBuilder.whereEqualTo("documents", "fileable_type", it) }
            areDownloaded?.also { queryBuilder.whereBoolean("documents", "downloaded", it) }
        }.toString(),
        *columnTypes
    )

    /**
     * Returns fileable_id and fileable_type for anchor or model rows that share file type,
     * fileable type and fileable id with another row. For example, two model rows with _id 5 and 9
     * for structure 42 make 42 and "structure" appear.
     */
    override fun clearFilters(): DbRow = database.query(
        QueryBuilder(200).also { builder ->
            builder.select("m", true, "fileable_id", "fileable_type")
            builder.fromAlias("documents", "m")
            builder.whereIn("m", "file_type", setOf("anchor", "model"))

            val other = QueryBuilder(80).also {
                it.select("s", false, "_id")
                it.fromAlias("documents", "s")
                it.whereColumnEquals("s", "file_type", "m", "file_type")
                it.whereColumnEquals("s", "fileable_type", "m", "fileable_type")
                it.whereColumnEquals("s", "fileable_id", "m", "fileable_id")
                // The _id inequality keeps a row from matching itself in the EXISTS subquery.
                it.whereColumn("s", "_id", QueryBuilder.Operator.NOTEQUAL, "m", "_id")
            }
            builder.whereExists(other)
        }.toString(),
        TypedCursor.DataType.LONG,
        TypedCursor.DataType.STRING
    )

    /**
     * Deletes documents whose fileable row is gone, checked for seven table and type pairs; rows
     * of any other fileable_type are untouched.
     */
    override fun resetFilters() {
        deleteReferencedRows(
            database, "documents",
            *arrayOf(buildFileableQuery("accessories", "accessory"),
                buildFileableQuery("assembly_themes", "accessorization::theme"),
                buildFileableQuery("categories", "category"), buildFileableQuery(
                    "furnitures",
                    "furniture"
                ), buildFileableQuery("shades", "shade"),
                buildFileableQuery("structures", "structure"),
                buildFileableQuery("themes", "theme"))
        )
    }

    override fun getSchemaVersion(): Int = 115

    companion object DocumentQueries {
        /**
         * These column names match columnTypes index by index, eleven each, and readDocument reads
         * them starting at column 0.
         */
        @JvmField
        val documentColumns = arrayOf(
            "_id",
            "internal_id",
            "url",
            "size",
            "position",
            "last_modification",
            "fileable_id",
            "fileable_type",
            "file_type",
            "directory",
            "downloaded"
        )

        /**
         * Cursor types for documentColumns in the same order; changing one array requires changing
         * the other.
         */
        @JvmField
        val columnTypes = arrayOf(
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.BOOLEAN
        )

        // Selects the documents whose fileable row no longer exists
        private fun buildFileableQuery(fileableTable: String, fileableType: String): QueryBuilder =
            QueryBuilder(200).also {
                it.select("documents", true, "_id")
                it.from("documents")
                // The left join with the null check on the fileable _id keeps only documents that
                // have no matching fileable row.
                it.leftJoin(QueryBuilder.Join(fileableTable, "_id", "documents", "fileable_id"))
                it.whereLongEqual(fileableTable, "_id", null)
                // Restricting to one fileable_type keeps ids of other types from being checked
                // against this table.
                it.whereEqualTo("documents", "fileable_type", fileableType)
            }

        /**
         * Photos are kept only when their fileable type is in [photoFileableTypes],
         * documents of any other file type pass the join.
         */
        private fun applyFileFilters(queryBuilder: QueryBuilder, fileTypes: Set<String>, photoFileableTypes: Set<String>) {
            // With no photo fileable types, the self join is skipped and photos of every fileable
            // type pass.
            if (photoFileableTypes.isNotEmpty()) queryBuilder.innerJoin(
                QueryBuilder.Join("documents", "documents2", "_id", "documents", "_id").also {
                    it.subgroups.add(QueryBuilder.Condition(false).run {
                        addString("documents2", "file_type", QueryBuilder.Operator.EQUAL, "photo")
                        activeIns.add(Pair2(QueryBuilder.Operator.EQUAL, Pair2(
                            "documents2.fileable_type",
                            photoFileableTypes
                        )))
                        subgroups.add(QueryBuilder.Condition(false).also { other ->
                            other.addString("documents2", "file_type", QueryBuilder.Operator.NOTEQUAL, "photo")
                        })
                        this
                    })
                }
            )
            // An empty fileTypes set adds no file type restriction.
            if (fileTypes.isNotEmpty()) queryBuilder.whereIn("documents", "file_type", fileTypes)
        }
    }

}
