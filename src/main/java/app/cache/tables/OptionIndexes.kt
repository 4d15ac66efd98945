/*
 * Holds the options index on option_item_id, variant_reference and shade_references, which
 * OptionItemTable.create runs right after creating the table.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object OptionIndexes
{
    @JvmField
    val optionIndex = IndexSql.createIndexSql(
            "options",
            QueryBuilder.SortOrder.ASC,
            "option_item_id",
            "variant_reference",
            "shade_references")
}
