/*
 * Turns the rows of the TempRawData table into furniture-side tables, emitting one TableValues
 * batch per target table to an RxJava Flowable. subscribe reads the whole cursor first. It builds
 * furniture, structure and document rows once per furniture id, and a category link for each
 * distinct furniture and category pair. It then emits the four batches in a fixed order and
 * completes. Cancellation is checked on each row and before each emission. Any exception,
 * including a missing catalog, reaches the subscriber through onError.
 */
package app.sync.furniture

import app.data.cached.DataLayerManager
import app.core.common.data.database.DatabaseImplementation
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor.DataType
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/** [FlowableOnSubscribe] which reads the TempRawData table and emits the furniture, category link, document and structure rows built from it as [TableValues]. */
internal class FurnitureSource<T>(private val database: DatabaseImplementation) : FlowableOnSubscribe<TableValues> {
    override fun subscribe(emiter: FlowableEmitter<TableValues>) {
        try {
            // Both !! operators throw when the DataLayerManager or a catalog is missing, and the
            // catch below turns that into onError before any query runs.
            val language = DataLayerManager.instance!!.catalogs.findCatalog(false)!!
            val get = QueryBuilder(200, null)
            get.select(
                "TempRawData",
                false,
                "raw_long_1",
                "raw_long_2",
                "raw_string_1",
                "raw_string_2",
                "raw_string_3",
                "raw_string_4"
            )
            get.from("TempRawData")
            // The six DataType values match the six selected columns by position: two ids, then
            // the reference, name, family and geometry id strings.
            val cur = database.query(
                get.toString(),
                DataType.LONG,
                DataType.LONG,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING
            )
            cur.use {
                val all_furnitureRows = mutableListOf<TypedContentValues>()
                val all_linkRows = mutableListOf<TypedContentValues>()
                val all_documentRows = mutableListOf<TypedContentValues>()
                val all_structureRows = mutableListOf<TypedContentValues>()
                // groups the category ids by furniture id, so each furniture is only written once
                val furnitureId_containedCategoriesIds: MutableMap<Long, MutableSet<Long>> =
                    mutableMapOf()
                // Cancelling stops the reading, and the batches built so far are not emitted,
                // because every emission below checks cancellation again.
                while (it.moveToNext()) {
                    if (emiter.isCancelled) {
                        break
                    }
                    val furnitures_id = it.getLong(0)
                    val categories_id = it.getLong(1)
                    // Example: rows (7,1), (7,2) and (8,1) give two furniture rows, two structure
                    // rows, four document rows and three category links. The second row for 7 only
                    // adds category 2, and its strings are ignored.
                    if (furnitureId_containedCategoriesIds.containsKey(furnitures_id)) {
                        furnitureId_containedCategoriesIds[furnitures_id]!!.add(categories_id)
                        continue
                    }
                    furnitureId_containedCategoriesIds[furnitures_id] =
                        mutableSetOf(categories_id)
                    val references = it.getString(2)
                    val names = it.getString(3)
                    val families = it.getString(4)
                    val geometryId = it.getString(5)
                    // The furniture id is also passed as the structure id, so the furniture points
                    // at the structure row that cartRow builds below.
                    all_furnitureRows.add(
                        FurnitureRows.furnitureRow(
                            furnitures_id,
                            furnitures_id,
                            names,
                            references,
                            families,
                        )
                    )
                    all_documentRows.add(FurnitureRows.photoDocumentRow(furnitures_id, geometryId))
                    all_structureRows.add(FurnitureRows.cartRow(furnitures_id, language.id))
                    all_documentRows.add(
                        FurnitureRows.modelDocumentRow(
                            furnitures_id,
                            geometryId
                        )
                    )
                }
                // Because the categories are kept in a set, a furniture and category pair that
                // repeats in TempRawData yields a single link row.
                for ((furnitures_id, categories_ids) in furnitureId_containedCategoriesIds) {
                    for (categories_id in categories_ids) {
                        val furnituresCategories = TypedContentValues()
                        furnituresCategories.putLong("furniture_id", furnitures_id)
                        furnituresCategories.putLong("category_id", categories_id)
                        all_linkRows.add(furnituresCategories)
                    }
                }
                // Batches are emitted in the order furnitures, category_links, documents,
                // structures, each as one TableValues even when its list is empty.
                if (!emiter.isCancelled) {
                    emiter.onNext(TableValues("furnitures", all_furnitureRows))
                }
                if (!emiter.isCancelled) {
                    emiter.onNext(TableValues("category_links", all_linkRows))
                }
                if (!emiter.isCancelled) {
                    emiter.onNext(TableValues("documents", all_documentRows))
                }
                if (!emiter.isCancelled) {
                    emiter.onNext(TableValues("structures", all_structureRows))
                }
            }
            if (!emiter.isCancelled) {
                emiter.onComplete()
            }
        } catch (e: Exception) {
            emiter.onError(e)
        }
    }
}
