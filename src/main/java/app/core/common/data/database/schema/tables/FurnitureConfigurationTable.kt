/*
 * Holds index statements for furniture_configuration. Each of the six fields, whatever its name,
 * holds the same statement, creating furniture_configuration_furniture_id_idx on furniture_id ASC.
 * Because of IF NOT EXISTS, only the first one run creates anything, and the others leave the
 * schema as it is.
 */
package app.core.common.data.database.schema.tables

import app.database.tables.QueryBuilder
import app.core.common.data.database.schema.IndexSql.createIndexSql

object FurnitureConfigurationTable {
    val FURNITURE_ID_INDEX = createIndexSql(
        "furniture_configuration",
        QueryBuilder.SortOrder.ASC,
        "furniture_id"
    )
    val FURNITURE_ID_INDEX_2 = createIndexSql(
        "furniture_configuration",
        QueryBuilder.SortOrder.ASC,
        "furniture_id"
    )
    val FURNITURE_ID_INDEX_3 = createIndexSql(
        "furniture_configuration",
        QueryBuilder.SortOrder.ASC,
        "furniture_id"
    )
    val FURNITURE_ID_INDEX_4 = createIndexSql(
        "furniture_configuration",
        QueryBuilder.SortOrder.ASC,
        "furniture_id"
    )
    val FURNITURE_ID_INDEX_5 = createIndexSql(
        "furniture_configuration",
        QueryBuilder.SortOrder.ASC,
        "furniture_id"
    )
    val CONFIGURATION_ID_INDEX = createIndexSql(
        "furniture_configuration",
        QueryBuilder.SortOrder.ASC,
        "furniture_id"
    )
}
