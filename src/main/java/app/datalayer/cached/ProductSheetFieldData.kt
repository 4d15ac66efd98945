/*
 * Reads product sheet fields and keeps each field loaded by loadFields in a shared cache of up to
 * 50 entries keyed by field id, which clearCache empties.
 */
package app.datalayer.cached

import app.configurator3.withColon
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.util.LruCache
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.objects.server.ProductSheetField

/**
 * Reads [ProductSheetField] from the database.
 */
internal class ProductSheetFieldData(instance: DataLayerManager) : AbstractDataLayer(instance) {
  val cache = LruCache<Long, ProductSheetField>(50)

  public override fun clearCache() {
    cache.clear()
  }

  /**
   * Column 1 is skipped, the name is stored through withColon, and no predefined search field is
   * set.
   */
  fun readField(
    cursor: DbRow,
    temporary: ProductSheetField.ProductSheetFieldTempData
  ): ProductSheetField {
    temporary.id = cursor.getLong(0)
    temporary.type = FieldType.fromValue(cursor.getString(2))
    temporary.name = withColon(cursor.getString(3))
    temporary.position = cursor.getLong(4)
    temporary.icon = cursor.getStringOrNull(5)
    temporary.units = cursor.getStringOrNull(6)
    temporary.predefinedSearchField = null
    temporary.searchType = FieldSearchType.fromValue(cursor.getString(7))
    temporary.searchName = cursor.getStringOrNull(8)
    return ProductSheetField(temporary)
  }

  /**
   * Loads the fields of the given sheet and ids through one reused temporary holder. Each field
   * goes into both the caller's map and the cache, and a later row with the same id replaces the
   * earlier one in both.
   */
  fun loadFields(
    fields: MutableMap<Long, ProductSheetField>,
    productSheetId: Long?,
    fieldIds: Collection<Long>
  ) =
    manager.storage.catalogView().productListActions().loadProducts(
      productSheetId,
      fieldIds
    ).use { cursor ->
      val field = ProductSheetField.ProductSheetFieldTempData()
      while (cursor.moveToNext()) {
        readField(cursor, field).also {
          cache.put(it.id(), it)
          fields[it.id()] = it
        }
      }
    }
}
