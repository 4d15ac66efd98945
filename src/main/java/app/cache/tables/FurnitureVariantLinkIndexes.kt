/*
 * Holds one ascending furniture_variants_link index keyed by variant_id, then furniture_id, so
 * lookups by variant alone can use it.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object FurnitureVariantLinkIndexes
{
    @JvmField
    val linkIndex = IndexSql.createIndexSql(
            "furniture_variants_link",
            QueryBuilder.SortOrder.ASC,
            "variant_id",
            "furniture_id")
}
