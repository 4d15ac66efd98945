/*
 * Stores option item records and answers header lookups over them. sendCall maps each incoming
 * ValueMap into one option_items row, and create builds the table and its index. loadHeaders reads
 * rows back, filtered by link type, item references and categories. Before a reload, prepareTable
 * either drops the table or clears its rows.
 */
package app.cache.tables2

import app.data.cached.DbRow
import app.catalog.view.action.HeaderActions
import app.data.cached.DataLayerManager.DataLayerType
import app.datalayer.cached.OptionItemLinker.LinkType
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import app.cache.tables.OptionItemIndexes
import app.cache.database.DatabaseCache
import app.common.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Table of option items and the furniture references they are linked to.
 */
class OptionItemsTable internal constructor(
  cacheManager: DatabaseCache,
  dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, dataLayerType),
  HeaderActions {
  override val linkedTables: List<Pair2<String, String>> get() = emptyList()

  override fun sendCall(
    call: ApiCall,
    content: Flowable<ValueMap>,
  ): Flowable<TableValues> = content.map(OptionItemValues)

  object OptionItemValues : Function<ValueMap, TableValues> {
    override fun apply(valueMap: ValueMap): TableValues {
      val values = TypedContentValues()
      val valuesList = ArrayList<TypedContentValues>()
      values.putLong("_id", valueMap.getLongOrNull("id"))
      // link_type is read with getStringOrEmpty, while the other text columns use
      // getNonBlankString. loadHeaders matches on this column by equality with LinkType.dbValue().
      values.putString("link_type", valueMap.getStringOrEmpty("link_type"))
      values.putString("furniture_reference", valueMap.getNonBlankString("furniture_reference"))
      values.putString("item_reference", valueMap.getNonBlankString("item_reference"))
      values.putString("item_categories", valueMap.getNonBlankString("item_categories"))
      valuesList.add(values)
      return TableValues("option_items", valuesList)
    }
  }

  override fun create() {
    database.execSql("CREATE TABLE option_items (_id INTEGER PRIMARY KEY,link_type TEXT,furniture_reference TEXT,item_reference TEXT,item_categories TEXT )")
    // The index statement comes from OptionItemIndexes; it is not written inline like the table
    // definition.
    database.execSql(OptionItemIndexes.optionItemIndex)
  }

  override fun loadHeaders(
    linkType: LinkType,
    references: Collection<String>,
    categories: Collection<String>,
  ): DbRow {
    // Selects four columns. The DataType list passed to query below must stay in the same order:
    // LONG for _id, then STRING for item_reference, item_categories and furniture_reference.
    val queryBuilder = QueryBuilder(200, null)
    queryBuilder.select(TABLE_NAME, false,
      "_id",
      "item_reference",
      "item_categories",
      "furniture_reference")
    queryBuilder.from(TABLE_NAME)
    queryBuilder.whereEqualTo(TABLE_NAME, "link_type", linkType.dbValue())
    queryBuilder.whereInOrNull(TABLE_NAME, "item_reference", references)
    queryBuilder.whereInOrNull(TABLE_NAME, "item_categories", categories)

    return database.query(queryBuilder.toString(),
      TypedCursor.DataType.LONG,
      TypedCursor.DataType.STRING,
      TypedCursor.DataType.STRING,
      TypedCursor.DataType.STRING)
  }

  /**
   * With drop set, the table is removed, so create must run again before any insert. Without it,
   * the schema and indexes stay and every row is deleted.
   */
  override fun prepareTable(drop: Boolean) {
    if (drop) {
      database.execSql("DROP TABLE IF EXISTS $TABLE_NAME")
    } else {
      // Keep the table, only clear its rows
      database.delete(TABLE_NAME, null)
    }
  }

  override val tableName: String get() = TABLE_NAME

  companion object {
    private const val TABLE_NAME = "option_items"
  }
}
