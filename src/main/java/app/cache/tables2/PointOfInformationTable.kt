/*
 * Caches points of information across two tables, together with the internal_poi values each point
 * is linked to. sendCall expands each incoming record into two TableValues, one for
 * points_of_information and one for point_of_information_links, and create builds both tables with
 * their indexes. prepareTable resets both tables in the same mode. toPointOfInformation turns a
 * query row back into a PointOfInformation for PointOfInformationQuery.
 */
package app.cache.tables2

import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.ValueMap
import app.cache.database.DatabaseCache
import app.common.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class PointOfInformationTable(
  cacheManager: DatabaseCache,
  dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, null) {
  /**
   * Declares the links table as tied to this table through its poi_id column.
   */
  override val linkedTables: List<Pair2<String, String>> get() = listOf(Pair2("point_of_information_links", "poi_id"))

  override fun sendCall(
    call: ApiCall,
    content: Flowable<ValueMap>,
  ): Flowable<TableValues> {
    val bufferSize = Flowable.bufferSize()
    // flatMap is needed because each record yields a Flowable of two TableValues. Errors are not
    // delayed, so one failing record ends the whole stream.
    return content.flatMap(PointOfInformationValues, false, bufferSize, bufferSize)
  }

  object PointOfInformationValues : Function<ValueMap, Flowable<TableValues>> {
    override fun apply(valueMap: ValueMap): Flowable<TableValues> {
      val valuesList = ArrayList<TypedContentValues>()
      val internalLinkValues = ArrayList<TypedContentValues>()
      val values = TypedContentValues()
      // A record without an id throws here, because every link row needs the point's id as its
      // poi_id.
      val pointId = valueMap.getLongOrNull("id")!!
      values.putLong("_id", pointId)
      values.putString("name", valueMap.getNonBlankString("name"))
      values.putString("description", valueMap.getNonBlankString("description"))
      values.putLong("catalog_id", valueMap.getLongOrNull("catalog_id"))
      valuesList.add(values)
      // For example, id 7 with internal_pois ["A", "B"] gives one points_of_information row plus
      // the link rows (7, "A") and (7, "B"). An empty list still emits a links TableValues, but
      // with no rows.
      for (internalPoi in valueMap.getStringList("internal_pois")) {
        val pointInternalValues = TypedContentValues()
        pointInternalValues.putLong("poi_id", pointId)
        pointInternalValues.putString("internal_poi", internalPoi)
        internalLinkValues.add(pointInternalValues)
      }
      return Flowable.fromArray(TableValues("points_of_information", valuesList), TableValues("point_of_information_links", internalLinkValues))
    }
  }

  override fun create() {
    database.execSql("CREATE TABLE points_of_information (_id INTEGER PRIMARY KEY,name VARCHAR,description VARCHAR,catalog_id INTEGER )")
    database.execSql("CREATE INDEX points_of_information_catalog_id_idx ON points_of_information(catalog_id ASC)")
    database.execSql("CREATE TABLE point_of_information_links (_id INTEGER PRIMARY KEY,poi_id INTEGER,internal_poi VARCHAR )")
    database.execSql("CREATE INDEX point_of_information_links_poi_id_idx ON point_of_information_links(poi_id ASC)")
    database.execSql("CREATE INDEX point_of_information_links_internal_poi_idx ON point_of_information_links(internal_poi ASC)")
  }

  override fun prepareTable(drop: Boolean) {
    if (drop) {
      database.execSql("DROP TABLE IF EXISTS $TABLE_NAME")
    } else {
      // Keep the table, only clear its rows
      database.delete(TABLE_NAME, null)
    }
    // The links table follows the same drop-or-clear choice, so a reset never leaves link rows
    // pointing at removed points.
    if (drop) {
      database.execSql("DROP TABLE IF EXISTS $LINKS_TABLE_NAME")
    } else {
      database.delete(LINKS_TABLE_NAME, null)
    }
  }

  override val tableName: String get() = TABLE_NAME

  companion object {
    internal const val TABLE_NAME = "points_of_information"
    internal const val LINKS_TABLE_NAME = "point_of_information_links"

    /**
     * Reads positions 0 to 3 as long, string, string and int, so callers must select the columns
     * in that order. It throws if DataLayerManager.instance is null.
     */
    fun toPointOfInformation(
      table: PointOfInformationTable,
      cursor: TypedCursor,
    ): PointOfInformation {
      val result = PointOfInformation(
        cursor.getLong(0),
        cursor.getString(1),
        cursor.getString(2),
        cursor.getInt(3),
        ArrayList(),
      )
      DataLayerManager.instance!!.getDocuments().attachDocument(result)
      return result
    }
  }
}
