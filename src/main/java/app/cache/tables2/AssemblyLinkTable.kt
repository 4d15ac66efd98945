/*
 * Maps each incoming record to one assembly_link row, and defines that table's schema and reset.
 * sendCall turns every ValueMap into a TableValues holding a single row. create builds the table
 * with two indexes, and prepareTable either drops the table or empties it before a reload.
 */
package app.cache.tables2

import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.cache.database.DatabaseCache
import app.common.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class AssemblyLinkTable(
  cacheManager: DatabaseCache,
  dataLayerType: DataLayerType?,
) : CacheTable(cacheManager, null) {
  override val linkedTables: List<Pair2<String, String>> get() = emptyList()

  override fun sendCall(
    call: ApiCall,
    content: Flowable<ValueMap>,
  ): Flowable<TableValues> = content.map(AssemblyLinkValues)

  /**
   * Renames the record's accessorization_ keys to the shorter column names. Every field is read
   * with getLongOrNull, so a missing key is stored as a null column value rather than raising an
   * error.
   */
  object AssemblyLinkValues : Function<ValueMap, TableValues> {
    override fun apply(valueMap: ValueMap): TableValues {
      val valuesList = ArrayList<TypedContentValues>()
      val assemblyLinkValues = TypedContentValues()
      assemblyLinkValues.putLong("_id", valueMap.getLongOrNull("id"))
      assemblyLinkValues.putLong("assembly_id", valueMap.getLongOrNull("accessorization_assembly_id"))
      assemblyLinkValues.putLong("location_id", valueMap.getLongOrNull("accessorization_location_id"))
      assemblyLinkValues.putLong("accessory_id", valueMap.getLongOrNull("accessory_id"))
      valuesList.add(assemblyLinkValues)
      return TableValues("assembly_link", valuesList)
    }
  }

  override fun create() {
    database.execSql("CREATE TABLE assembly_link (_id INTEGER PRIMARY KEY,assembly_id INTEGER,location_id INTEGER,accessory_id INTEGER )")
    // The composite index lists location_id first, so SQLite can also use it for lookups on
    // location_id alone, but not for lookups on assembly_id alone.
    database.execSql("CREATE INDEX assembly_link_location_idassembly_id_idx ON assembly_link(location_id, assembly_id)")
    database.execSql("CREATE INDEX assembly_link_accessory_id_idx ON assembly_link(accessory_id ASC)")
  }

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
    private const val TABLE_NAME = "assembly_link"
  }
}
