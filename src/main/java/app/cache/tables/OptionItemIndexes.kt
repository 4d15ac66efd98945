/*
 * Holds one ascending option_items index over item_reference, link_type and furniture_reference,
 * in that column order.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object OptionItemIndexes
{
    @JvmField
    val optionItemIndex: String = IndexSql.createIndexSql(
            "option_items",
            QueryBuilder.SortOrder.ASC,
            "item_reference",
            "link_type", "furniture_reference")
}
