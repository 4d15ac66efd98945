/*
 * Describes a cache table that can be created, synchronized or fetched per ApiMode, can turn value
 * maps into table rows through an ApiCall, and can list the files tied to deleted document ids.
 */
package app.cache.database

import app.common.Pair2
import app.database.tables.TableValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import java.io.File

interface LinkedTable {
    fun create()

    fun synchronize(apiMode: ApiMode, includeDependances: Boolean, cacheTypes: Map<DatabaseCache.CacheType, Boolean>): io.reactivex.rxjava3.core.Completable

    fun fetch(apiMode: ApiMode, cacheTypes: Map<DatabaseCache.CacheType, Boolean>): io.reactivex.rxjava3.core.Completable

    fun getFiles(deletedDocuments: List<Long>): List<File>

    /**
     * First is a table name, second a column compared against removable ids.
     */
    val linkedTables: List<Pair2<String, String>>

    fun sendCall(apiMode: ApiCall, valueMaps: io.reactivex.rxjava3.core.Flowable<ValueMap>): io.reactivex.rxjava3.core.Flowable<TableValues>

    val tableName: String
}
