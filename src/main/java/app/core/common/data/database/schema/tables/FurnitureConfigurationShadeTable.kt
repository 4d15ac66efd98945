/*
 * All three fields hold the same statement, creating
 * furniture_configuration_shade_configuration_id_idx on configuration_id ASC. Because of IF NOT
 * EXISTS, later runs after the first change nothing.
 */
package app.core.common.data.database.schema.tables

import app.database.tables.QueryBuilder
import app.core.common.data.database.schema.IndexSql.createIndexSql

object FurnitureConfigurationShadeTable {
    val CONFIGURATION_ID_INDEX = createIndexSql(
        "furniture_configuration_shade",
        QueryBuilder.SortOrder.ASC,
        "configuration_id"
    )
    val CONFIGURATION_ID_INDEX_2 = createIndexSql(
        "furniture_configuration_shade",
        QueryBuilder.SortOrder.ASC,
        "configuration_id"
    )
    val CONFIGURATION_ID_INDEX_3 = createIndexSql(
        "furniture_configuration_shade",
        QueryBuilder.SortOrder.ASC,
        "configuration_id"
    )
}
