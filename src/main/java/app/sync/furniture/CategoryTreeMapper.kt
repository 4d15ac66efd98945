/*
 * Reads the staged rows back from TempRawData and turns each one into a categories row. A row that
 * carries a picto name also gets a documents row. Rows with the search flag set and compound tag
 * keys also yield furniture search ApiCalls. These calls are collected while the cursor is open
 * and passed to the data layer's apiListener after the last row. The two tables go back as a
 * Flowable, categories first and documents second.
 */
package app.sync.furniture

import app.database.tables.TypedCursor.DataType
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.data.cached.DataLayerManager
import app.documents.files.DocumentFiles
import app.common.ScalePolicy
import app.common.StringUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.APIHeader
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.enums.documents.InternalType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import app.core.common.data.database.DatabaseImplementation
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.operators.flowable.FlowableFromIterable

/**
 * Maps a category tree JSON payload into category and document rows.
 *
 * * Also builds Home by Me furniture search calls for categories that have search tags and
 *   hands them over once all staged rows have been read.
 */
class CategoryTreeMapper(
    val database: DatabaseImplementation,
) : Function<Any, FlowableFromIterable<TableValues>> {
    override fun apply(json: Any): FlowableFromIterable<TableValues> {
        val root: ValueMap = json as ValueMap
        val tables: MutableList<TableValues> = ArrayList()
        // The catalog's category map serves as a label table: stored names are looked up as keys
        // in it.
        val catalog: ValueMap = ValueMap(root.getMap("catalog"), false)
        val category: ValueMap = ValueMap(catalog.getMap("category"), false)
        val categoryRows: MutableList<TypedContentValues> = ArrayList()
        val assetRows: MutableList<TypedContentValues> = ArrayList()
        // Reads back the staged raw category rows.
        val query = QueryBuilder()
        // The column order here fixes the cursor indices used below. Indices 0–3 are raw_long_1–4,
        // 4–8 are raw_string_1–5, 9 is raw_boolean_1 and 10 is raw_boolean_2. The DataType list
        // passed to query must match this order one for one.
        query.select(
            "TempRawData",
            false,
            "raw_long_1",
            "raw_long_2",
            "raw_long_3",
            "raw_long_4",
            "raw_string_1",
            "raw_string_2",
            "raw_string_3",
            "raw_string_4",
            "raw_string_5",
            "raw_boolean_1",
            "raw_boolean_2",
        )
        query.from("TempRawData")
        val statement: String = query.toString()
        val cursor = database.query(
            statement,
            DataType.LONG,
            DataType.LONG,
            DataType.LONG,
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
        )

        cursor.use {
            // Calls collected during this run; the last one is flagged when they are handed over.
            val apiCalls: MutableList<ApiCall> = ArrayList()
            while (cursor.moveToNext()) {
                val categoryRecord: TypedContentValues = TypedContentValues()
                // The stored name is a key into the catalog's category labels; falls back to the key itself.
                val typeKey: String = cursor.getString(7)
                val categoryName: String = category.getStringOr(typeKey, typeKey)
                // For rows written by RawCatalogBuilder.addFamilyRows, raw_string_1 is the
                // family's numeric tag and raw_string_2 holds a child category's colon-joined
                // compound keys. raw_boolean_2 is true for child categories and for families
                // without children. raw_string_5 is the family picto. The top catalogue row stores
                // "Catalogue" as its name key and "top_category" as its reference.
                val carrouselUrlsJson: String? = cursor.getStringOrNull(4)
                val searchInfoJson: String? = cursor.getStringOrNull(5)
                val hasSearchInfo: Boolean = cursor.getBoolean(10)
                val mainCategoryId: String? = cursor.getStringOrNull(6)
                val pictoUrl: String? = cursor.getStringOrNull(8)
                // The !! throws on any row whose raw_long_1 is null.
                val categoryId: Long = cursor.getLongObject(0)!!
                categoryRecord.putLong("_id", categoryId)
                // Null for the top catalogue row, which is written with no parent.
                categoryRecord.putLong("parent_id", cursor.getLongObject(1))
                categoryRecord.putString("name", categoryName)
                categoryRecord.putString("reference", mainCategoryId)
                categoryRecord.putBoolean(
                    "has_furnitures",
                    hasSearchInfo,
                )
                categoryRecord.putBoolean("has_captures", false)
                categoryRecord.putBoolean(
                    "main_category",
                    cursor.getBoolean(9),
                )
                categoryRecord.putLong("catalog_id", cursor.getLongObject(2))
                categoryRecord.putLong("position", cursor.getLong(3))
                // The short name is the label passed through StringUtils.truncate with a limit of
                // 10 and the app's ellipsis text from Model.
                categoryRecord.putString(
                    "short_name",
                    StringUtils.truncate(
                        categoryName,
                        Model.instance().text(Strings.ELLIPSIZE_SYMBOL),
                        10,
                        false,
                    ).toString(),
                )
                categoryRecord.putString("subtitle", null)
                categoryRecord.putString(
                    "photo_style",
                    ScalePolicy.FIT_CENTER.serverValue(),
                )
                categoryRecord.putString(
                    "parametric_entry_point",
                    ParametricEntryPoint.NONE.serverValue(),
                )
                categoryRecord.putString(
                    "children_order",
                    SortingOrder.DEFAULT.serverValue(),
                )
                categoryRows.add(categoryRecord)
                // Only rows with a picto get a document. The picto name is placed into a fixed SVG
                // URL, and the row points back to the category through both internal_id and
                // fileable_id.
                pictoUrl?.let { pictoName ->
                    val relativePath = DocumentFiles.cacheFileName(
                        "photo",
                        "category",
                        categoryId,
                    )
                    val assetRecord = TypedContentValues()
                    assetRecord.putLong(
                        "internal_id",
                        categoryId,
                    )
                    assetRecord.putString(
                        "internal_type",
                        InternalType.HOME_BY_ME.value(),
                    )
                    assetRecord.putString(
                        "url",
                        "https://platform.by.me/assets/images/pictos/$pictoName.svg",
                    )
                    assetRecord.putLong("size", 2000)
                    assetRecord.putLong("position", null)
                    assetRecord.putString(
                        "file_type",
                        "photo",
                    )
                    assetRecord.putLong("fileable_id", categoryId)
                    assetRecord.putString(
                        "fileable_type",
                        "category",
                    )
                    // The local cache path comes from DocumentFiles.cacheFileName, built from the
                    // file type, the owner type and the category id.
                    assetRecord.putString("directory", relativePath)
                    assetRecord.putBoolean("downloaded", false)
                    assetRecord.putBoolean("ignored", false)
                    assetRecord.putLong("last_modification", System.currentTimeMillis())
                    assetRows.add(assetRecord)
                }
                // Family rows never carry keys in raw_string_2, so a family without children has
                // the flag set but makes no call.
                if (hasSearchInfo && searchInfoJson != null) {
                    // One header map is shared by all calls built for this row.
                    val headers = LinkedHashMap<String, APIHeader>()
                    headers["Content-Type"] = APIHeader.APPLICATION_JSON
                    headers["timestamp"] = APIHeader.TIMESTAMP_UNIX_GMT
                    // Example: "12;7:15;7" splits into the questions "12;7" and "15;7". Each
                    // becomes one POST whose terms list is its ';' parts, here ["12","7"]. Its
                    // extra tag term is the family tag taken from raw_string_1.
                    val searchInfoQuestionsSplit =
                        searchInfoJson.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (question in searchInfoQuestionsSplit) {
                        val searchInfoSplit =
                            question.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val apiCall = ApiCall(
                            ApiType.HBM_FURNITURES,
                            ApiCallMode.POST,
                            "https://platform.by.me/3/search?languageID=1",
                            null,
                            headers,
                            RawCatalogBuilder.buildSearchQuery(carrouselUrlsJson, *searchInfoSplit),
                            null,
                        )
                        // SearchResultMapper reads this key back as a Long to attach each returned
                        // product to this category.
                        apiCall.payload["CATEGORY_KEY"] = categoryId
                        apiCalls.add(apiCall)
                    }
                }
            }
            // Only the final call is flagged as last: three calls go out as false, false, true.
            // With no calls, the listener is not invoked at all. All calls are handed over before
            // this method returns any rows.
            val lastIndex = apiCalls.size - 1
            for (index in apiCalls.indices) {
                DataLayerManager.instance!!.apiListener.onApiCall(
                    APIEndpoint.FURNITURES,
                    apiCalls[index],
                    index == lastIndex,
                )
            }
        }
        // Categories are added before documents, and FlowableFromIterable emits them in list
        // order.
        tables.add(TableValues("categories", categoryRows))
        tables.add(TableValues("documents", assetRows))
        return FlowableFromIterable(tables)
    }
}
