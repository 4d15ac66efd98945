/*
 * Caches the server's version settings as one row of URLs and feature flags, merging each new
 * payload with the row already stored. sendCall rejects payloads whose version number exceeds 6,
 * loads the cached Version, and builds every column through readString or readBoolean. These
 * helpers combine the payload value with the cached one. When nothing is cached, the row is
 * returned for the caller to insert; otherwise the stored row with _id 1 is updated in place and
 * an empty TableValues is returned. loadAll reads the whole row back with types matching the
 * column order.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.catalog.view.action.LoadAllAction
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
import app.datalayer.cached.VersionCache
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Version
import io.reactivex.rxjava3.core.Flowable

class VersionTable(cacheManager: DatabaseCache, type: DataLayerManager.DataLayerType) : CacheTable(cacheManager, type), LoadAllAction {
    override val tableName get() = "version"

    override val linkedTables get() = emptyList<Pair2<String, String>>()

    /**
     * loadAll's type list depends on this column order, so adding or moving a column means
     * updating that list too.
     */
    override fun create() {
        database.execSql(
            "CREATE TABLE version (" +
                "_id INTEGER PRIMARY KEY," +
                "displayed_marker_url VARCHAR," +
                "marker_url VARCHAR," +
                "video_url VARCHAR," +
                "display_advanced_settings BOOLEAN," +
                "display_cart BOOLEAN," +
                "display_main_categories BOOLEAN," +
                "display_poic BOOLEAN," +
                "display_poii BOOLEAN," +
                "display_primary_button BOOLEAN," +
                "display_projects BOOLEAN," +
                "display_secondary_button BOOLEAN," +
                "display_web_link_in_3d BOOLEAN," +
                "display_wip BOOLEAN," +
                "enable_ar_on_room BOOLEAN," +
                "enable_default_shade_category BOOLEAN," +
                "enable_i3db_version BOOLEAN," +
                "enable_interactive_menu BOOLEAN," +
                "enable_multimeuble BOOLEAN," +
                "enable_multimeuble_without_room BOOLEAN," +
                "enable_poi_hiding BOOLEAN," +
                "enable_pro_app BOOLEAN," +
                "enable_user_captures BOOLEAN " +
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
        return content.map<TableValues> { version ->
            val vals = TypedContentValues()
            val values: MutableList<TypedContentValues> = ArrayList()

            // Returned when the row was already updated directly, so the caller has nothing left
            // to insert.
            val emptyValues: TableValues = TableValues(tableName, listOf<TypedContentValues>())

            // Every sync writes the same _id of 1, so the table holds one settings row, and the
            // update below can target it by that id.
            vals.putLong("_id", 1L)

            // Example: a payload with version 7 throws BadVersionException carrying the localized
            // bad-version text, and no row is written.
            if (version.getLongOrNull("version")!! > 6) {
                throw BadVersionException(Model.instance().text(Strings.BAD_VERSION))
            } else {
                // The cached Version is loaded before any update, so readString and readBoolean
                // compare against the values stored by the previous sync.
                val availableVersion = (DataLayerManager.instance()!!
                    .getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache)
                    .loadVersion()

                // For the URL columns, a payload value that differs from a cached one is stored as
                // null; see readString.
                vals.putString(
                    "displayed_marker_url",
                    readString(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "displayed_marker_url",
                        { it.displayedMarkerUrl }))
                vals.putString(
                    "marker_url",
                    readString(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "marker_url",
                        { it.markerUrl }))
                vals.putString(
                    "video_url",
                    readString(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "video_url",
                        { it.videoUrl }))
                // Each flag passes its own default, which is used only when the payload lacks the
                // key; a cached true still raises the result to true.
                vals.putBoolean(
                    "display_advanced_settings",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "display_advanced_settings",
                        false,
                        { it.displayAdvancedSettings }))
                // display_cart defaults to true when the payload lacks the key, unlike
                // display_advanced_settings, which defaults to false.
                vals.putBoolean(
                    "display_cart",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "display_cart",
                        true,
                        { it.displayCart }))
                vals.putBoolean(
                    "display_main_categories",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "display_main_categories",
                        false,
                        { it.displayMainCategories }))
                vals.putBoolean(
                    "display_poic",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "display_poic",
                        true,
                        { it.displayPoic }))
                vals.putBoolean(
                    "display_poii",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "display_poii",
                        true,
                        { it.displayPoii }))
                vals.putBoolean(
                    "display_primary_button",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "display_primary_button",
                        true,
                        { it.displayPrimaryButton }))
                // The payload key differs from the column name here: projects feeds
                // display_projects.
                vals.putBoolean(
                    "display_projects",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "projects",
                        false,
                        { it.displayProjects }))
                vals.putBoolean(
                    "display_secondary_button",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "display_secondary_button",
                        true,
                        { it.displaySecondaryButton }))
                vals.putBoolean(
                    "display_web_link_in_3d",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "display_web_link_in_3d",
                        false,
                        { it.displayWebLinkIn3D }))
                vals.putBoolean(
                    "display_wip",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "display_wip",
                        false,
                        { it.displayWip }))
                // Several later flags also read keys that differ from their columns, e.g.
                // ar_on_room feeds enable_ar_on_room and display_shade_product_range feeds
                // enable_default_shade_category.
                vals.putBoolean(
                    "enable_ar_on_room",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "ar_on_room",
                        true,
                        { it.enableArOnRoom }))
                vals.putBoolean(
                    "enable_default_shade_category",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "display_shade_product_range",
                        false,
                        { it.enableDefaultShadeCategory }))
                vals.putBoolean(
                    "enable_i3db_version",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "enable_i3db_version",
                        false,
                        { it.enableI3dbVersion }))
                vals.putBoolean(
                    "enable_interactive_menu",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "interactive_menu",
                        true,
                        { it.enableInteractiveMenu }))
                // multimeuble and multimeuble_without_room have different defaults when the
                // payload omits them: false and true respectively.
                vals.putBoolean(
                    "enable_multimeuble",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "multimeuble",
                        false,
                        { it.enableMultimeuble }))
                vals.putBoolean(
                    "enable_multimeuble_without_room",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "multimeuble_without_room",
                        true,
                        { it.enableMultimeubleWithoutRoom }))
                vals.putBoolean(
                    "enable_poi_hiding",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "enable_poi_hiding",
                        false,
                        { it.enablePoiHiding }))
                vals.putBoolean(
                    "enable_pro_app",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "pro_app",
                        false,
                        { it.enableProApp }))
                // allow_user_captures is the payload key for the enable_user_captures column.
                vals.putBoolean(
                    "enable_user_captures",
                    readBoolean(
                        this@VersionTable,
                        version,
                        availableVersion,
                        "allow_user_captures",
                        false,
                        { it.enableUserCaptures }))

                values.add(vals)
                val value = TableValues(tableName, values)
                // With no cached version, the row goes back to the caller for a normal insert;
                // with one, the row is written here by updateAll and the caller receives no rows.
                if (availableVersion == null) {
                    return@map value
                } else {
                    database.updateAll(listOf(value), QueryBuilder.equalsLong(tableName, "_id", 1L))
                    return@map emptyValues
                }
            }
        }
    }

    /**
     * The types must follow the column order of create(): _id, three URL strings, then 19
     * booleans.
     */
    override fun loadAll(): DbRow {
        return database.query(
            QueryBuilder(30, null)
                .select("version", false)
                .from("version")
                .toString(),
            LONG, STRING, STRING, STRING,
            BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN,
            BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN
        )
    }

    companion object {
        /**
         * Merges one flag: the payload value, or defaultValue when the key is missing, is ORed
         * with the cached value if the cached Version has one. Example: cached false with payload
         * true gives true; cached true with payload false still gives true; no cached value and a
         * missing key gives defaultValue. So once a flag is true in the cache, a later payload
         * cannot turn it off through this path.
         */
        private fun readBoolean(
            table: VersionTable,
            payload: ValueMap,
            currentVersion: Version?,
            key: String,
            defaultValue: Boolean,
            currentVersionGetter: (Version) -> Boolean?
        ): Boolean {
            val currentVersionValue =
                if (currentVersion != null) currentVersionGetter(currentVersion) else null
            val payloadValue = payload.getBooleanOr(key, defaultValue)
            return if (currentVersionValue != null) currentVersionValue or payloadValue else payloadValue
        }

        /**
         * Merges one string: with no cached value, the payload's non-blank string is kept; with a
         * cached value, the payload value is kept only if it equals the cached one. Example:
         * cached "a" with payload "a" gives "a"; cached "a" with payload "b" gives null; cached
         * null with payload "b" gives "b".
         */
        private fun readString(
            table: VersionTable,
            payload: ValueMap,
            currentVersion: Version?,
            key: String,
            currentVersionGetter: (Version) -> String?
        ): String? {
            val currentVersionValue =
                if (currentVersion != null) currentVersionGetter(currentVersion) else null
            val payloadValue = payload.getNonBlankString(key)
            return if (currentVersionValue == null) {
                payloadValue
            } else {
                if (currentVersionValue == payloadValue) payloadValue else null
            }
        }
    }
}
