/*
 * Holds one ascending index statement on fur_vid_link, keyed by v_id first and f_id second.
 */
package app.cache.tables

import app.core.common.data.database.schema.IndexSql
import app.database.tables.QueryBuilder

object FurVidLinkIndexes
{
    @JvmField
    val linkIndex =
            IndexSql.createIndexSql("fur_vid_link", QueryBuilder.SortOrder.ASC, "v_id", "f_id")
}
