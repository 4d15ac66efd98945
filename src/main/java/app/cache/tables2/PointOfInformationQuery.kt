/*
 * Looks up the points of information that belong to one catalog and are linked to one internal_poi
 * value, and streams them to a Flowable subscriber. subscribe builds the join query and emits each
 * matching row, converted by PointOfInformationTable.toPointOfInformation. If nothing matched, it
 * emits a single placeholder instead, then completes.
 */
package app.cache.tables2

import app.data.cached.DataLayerManager
import app.database.tables.QueryBuilder
import app.database.tables.TypedCursor
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class PointOfInformationQuery(
  private val table: PointOfInformationTable,
  private val catalogId: Long,
  private val internalPoi: String,
) : FlowableOnSubscribe<PointOfInformation> {
  override fun subscribe(subscriber: FlowableEmitter<PointOfInformation>) {
    var empty = true
    val queryBuilder = QueryBuilder(400, null)
    queryBuilder.select(PointOfInformationTable.TABLE_NAME, true)
    queryBuilder.from(PointOfInformationTable.TABLE_NAME)
    // Inner join through point_of_information_links, with internal_poi as an extra join condition.
    // A point is therefore returned once for each link row that matches.
    val join = QueryBuilder.Join(PointOfInformationTable.LINKS_TABLE_NAME,
      "poi_id",
      PointOfInformationTable.TABLE_NAME,
      "_id")
    join.addEqualsString(PointOfInformationTable.LINKS_TABLE_NAME, "internal_poi", internalPoi)
    queryBuilder.innerJoin(join)
    queryBuilder.whereLongEqual(PointOfInformationTable.TABLE_NAME,
      "catalog_id",
      catalogId)
    // The column types LONG, STRING, STRING, INT must stay in the order in which
    // toPointOfInformation reads positions 0 to 3.
    table.database.query(queryBuilder.toString(),
      TypedCursor.DataType.LONG,
      TypedCursor.DataType.STRING,
      TypedCursor.DataType.STRING,
      TypedCursor.DataType.INT)

      .use { cursor ->
        try {
          while (subscriber.isCancelled().not() && cursor.moveToNext()) {
            subscriber.onNext(PointOfInformationTable.toPointOfInformation(table, cursor))
            empty = false
          }
          // If the subscriber has cancelled, neither the placeholder nor onComplete is sent; use
          // still closes the cursor.
          if (subscriber.isCancelled().not()) {
            // Nothing matched: emit a placeholder point of information
            if (empty)
              // The placeholder has id 0 and takes its texts from the Model's NO_POI_TTLE and
              // NO_POI_DESCRIPTION strings. Like real rows, it gets a document attached.
              subscriber.onNext(PointOfInformation(0L,
                Model.instance().text(Strings.NO_POI_TTLE),
                Model.instance().text(Strings.NO_POI_DESCRIPTION),
                0,
                ArrayList()).also {
                DataLayerManager.instance!!.getDocuments().attachDocument(it)
              })
            subscriber.onComplete()
          }
        } catch (e: Exception) {
          subscriber.onError(e)
        }
      }
  }
}
