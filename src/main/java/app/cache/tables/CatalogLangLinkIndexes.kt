/*
 * Holds one ascending index statement on catalog_id for the catalog_lang_links table.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object CatalogLangLinkIndexes
{
    @JvmField
    val catalogIdIndex = IndexSql.createIndexSql(
            "catalog_lang_links",
            QueryBuilder.SortOrder.ASC,
            "catalog_id")
}
