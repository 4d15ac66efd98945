/*
 * Holds index statements for furniture_configuration_accessory. All four fields hold the same
 * statement, creating furniture_configuration_accessory_configuration_id_idx on configuration_id
 * ASC. Because of IF NOT EXISTS, running any of them after the first leaves the schema unchanged.
 */
package app.core.common.data.database.schema.tables

import app.database.tables.QueryBuilder
import app.core.common.data.database.schema.IndexSql.createIndexSql

object FurnitureConfigurationAccessoryTable {
    val CONFIGURATION_ID_INDEX = createIndexSql(
        "furniture_configuration_accessory",
        QueryBuilder.SortOrder.ASC,
        "configuration_id"
    )
    val CONFIGURATION_ID_INDEX_2 = createIndexSql(
        "furniture_configuration_accessory",
        QueryBuilder.SortOrder.ASC,
        "configuration_id"
    )
    val CONFIGURATION_ID_INDEX_3 = createIndexSql(
        "furniture_configuration_accessory",
        QueryBuilder.SortOrder.ASC,
        "configuration_id"
    )
    val CONFIGURATION_ID_INDEX_4 = createIndexSql(
        "furniture_configuration_accessory",
        QueryBuilder.SortOrder.ASC,
        "configuration_id"
    )
}
