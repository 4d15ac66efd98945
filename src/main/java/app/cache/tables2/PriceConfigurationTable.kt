/*
 * Manages the local price_configuration cache table, which pairs each _id with a variable and an
 * application value. Incoming server rows are checked by parsing both fields into the Variable and
 * Application enums. A row that fails to parse yields a TableValues with no rows, and a row that
 * passes is stored in the enums' server form. loadProduct reads one row back by _id.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.common.Pair2
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedCursor
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.catalog.view.action.ProductActions
import com.talrerel.osmose.core.model.enums.prices.Application
import com.talrerel.osmose.core.model.enums.prices.Variable
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class PriceConfigurationTable(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerManager.DataLayerType?
) : app.cache.tables2.CacheTable(cacheManager, dataLayerType), ProductActions {
    override val tableName: String get() = "price_configuration"

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    override fun create() {
        // There is no secondary index; the only lookup here goes through the _id primary key.
        database.execSql("CREATE TABLE price_configuration (_id INTEGER PRIMARY KEY,variable TEXT,application TEXT )")
    }

    override fun prepareTable(drop: Boolean) {
        val db = database
        if (drop) {
            dropTableIfExists("DROP TABLE IF EXISTS ", "price_configuration", db)
        } else {
            db.delete("price_configuration", null)
        }
    }

    override fun loadProduct(id: Long): DbRow {
        val db = database
        val query = QueryBuilder(40, null)
        // Selecting every column yields _id, variable and application in table order, which the
        // LONG, STRING, STRING cursor types below follow.
        query.select("price_configuration", false)
        query.from("price_configuration")
        // _id is the primary key, so at most one row matches.
        query.whereLongEqual("price_configuration", "_id", id)
        query.orderBy("price_configuration", "_id", QueryBuilder.SortOrder.ASC)
        return db.query(
            query.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING
        )
    }

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues> {
        val mapped = content.map(Function<ValueMap, TableValues> { row ->
            val values = TypedContentValues()
            val list = ArrayList<TypedContentValues>()
            val variable: Variable
            val application: Application
            try {
                // Both values are parsed before anything is put, so a failure on either one leaves
                // the row out entirely rather than half-filled.
                variable = Variable.safeFromValue(row.getStringOrNull("variable"))
                application =
                    Application.safeFromValue(row.getStringOrNull("application"))
            } catch (e: IllegalArgumentException) {
                // Unknown values: nothing is stored for this row
                return@Function TableValues("price_configuration", emptyList())
            }
            values.putLong("_id", row.getLongOrNull("id"))
            // The stored text is re-serialized from the enum via serverValue(), not copied from
            // the raw row.
            values.putString("variable", variable.serverValue())
            values.putString("application", application.serverValue())
            list.add(values)
            TableValues("price_configuration", list)
        })
        return mapped
    }
}
