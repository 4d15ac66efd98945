/*
 * Keeps a single-row snapshot of the signed-in user and drives the reset of every cache on
 * synchronize. sendCall turns the API response into that row, combining the server user id with
 * the autolog email, language code and preview flag taken from the running model. synchronize
 * clears the stored cache state and then prepares each cache type. fetch reloads the user info
 * holder, and reload reads the four stored columns back.
 */
package app.cache.tables2

import app.core.common.data.database.AppDatabaseHolder
import app.cache.database.CacheStateStore
import app.cache.database.DatabaseCache
import app.cache.database.DatabaseCache.CacheType
import app.catalog.view.action.ReloadAction
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType.BOOLEAN
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import app.datalayer.cached.UserInfoHolder
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Action


class UserInfosTable(cacheManager: DatabaseCache, type: DataLayerManager.DataLayerType) : CacheTable(cacheManager, type), ReloadAction {
    override val tableName get() = "user_infos"
    override val tableAlias: String? get() = "user_infos"
    override fun getSchemaVersion() = 112

    /**
     * Captures force and the per-cache diff flags so the reset can run later, when the Completable
     * is subscribed.
     */
    private class CacheStateUpdateAction(
        private val table: UserInfosTable,
        private val force: Boolean,
        private val serverDiffConfiguration: Map<CacheType, Boolean>
    ) : Action {
        override fun run() {
            table.runCached {
                val database = table.database
                // The in-memory cache state is cleared together with the cache_state rows, so
                // neither outlives the other.
                CacheStateStore.cacheStateValues = null
                database.delete("cache_state", null)

                // Every CacheType is prepared, and a type missing from serverDiffConfiguration is
                // treated as false.
                for (cacheType in CacheType.values()) {
                    AppDatabaseHolder.instance()!!
                        .preferences
                        .getCache(cacheType)
                        .prepareAndRelease(force, serverDiffConfiguration.getOrElse(cacheType) { false })
                }
            }
        }
    }

    private class UserInfosResetAction : Action {
        override fun run() {
            (DataLayerManager.instance()!!.getDataLayer(DataLayerManager.DataLayerType.USER_INFOS) as UserInfoHolder).apply {
                userInfo = readUserInfo()
            }
        }
    }

    override val linkedTables get() = emptyList<Pair2<String, String>>()

    override fun synchronize(apiMode: ApiMode, forced: Boolean, serverDiffConfiguration: Map<CacheType, Boolean>): Completable {
        return Completable.fromAction(CacheStateUpdateAction(this, forced, serverDiffConfiguration))
    }

    override fun fetch(apiMode: ApiMode, serverDiffConfiguration: Map<CacheType, Boolean>): Completable {
        return Completable.fromAction(UserInfosResetAction())
    }

    /**
     * The column types follow the select order: server_id, autolog_email, language,
     * is_preview_mode.
     */
    override fun reload(): DbRow {
        return database.query(
            QueryBuilder(40, null)
                .select("user_infos", false, "server_id", "autolog_email", "language", "is_preview_mode")
                .from("user_infos")
                .toString(),
            LONG, STRING, STRING, BOOLEAN
        )
    }

    override fun create() {
        database.execSql(
            "CREATE TABLE user_infos (" +
                "_id INTEGER PRIMARY KEY," +
                "server_id INTEGER," +
                "autolog_email TEXT," +
                "language TEXT," +
                "is_preview_mode BOOLEAN " +
                ")"
        )
    }

    override fun prepareTable(force: Boolean) {
        if (force) {
            database.execSql("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        return content.map<TableValues> { response ->
            val row = TypedContentValues()
            val user = ValueMap(response.getMap("user"), false)

            // Every response writes the same _id of 1, so each sync targets the single user row.
            row.putLong("_id", 1L)
            row.putLong("server_id", user.getLongOrNull("id"))

            val autoLogEmail = Model.instance().text(Strings.CREDENTIALS_AUTOLOG)
            // A null or blank autolog credential is stored as NULL rather than as an empty string.
            row.putString("autolog_email", if (autoLogEmail.isNullOrBlank()) null else autoLogEmail)
            row.putString("language", Model.instance().text(Strings.LANGUAGE_CODE))

            row.putBoolean("is_preview_mode", Model.controller().isPreviewModeEnabled())

            TableValues(tableName, listOf(row))
        }
    }
}
