/*
 * Holds the assembly_locations index statement on internal_id. The object's initializers,
 * including the init block, run in declaration order on first access.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object AssemblyLocationIndexes
{
    @JvmField
    val internalIdIndex = IndexSql.createIndexSql(
            "assembly_locations",
            QueryBuilder.SortOrder.ASC,
            "internal_id")

    init
    {
        // The location type index is built but not kept.
        IndexSql.createIndexSql(
                "assembly_locations",
                QueryBuilder.SortOrder.ASC,
                "location_type")
    }
}
