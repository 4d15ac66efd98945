package app.cache.tables2

import app.core.common.data.database.DatabaseImplementation
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap

/** Runs [dropStatement] (such as "DROP TABLE IF EXISTS ") on [tableName]. */
fun dropTableIfExists(dropStatement: String, tableName: String, database: DatabaseImplementation) {
    database.execSql(dropStatement + tableName)
}

/** Copies the boolean [key] of [map] ([defaultValue] when absent) into [column] of [values]. */
fun copyBoolean(map: ValueMap, key: String, defaultValue: Boolean, values: TypedContentValues, column: String) {
    values.putBoolean(column, map.getBooleanOr(key, defaultValue))
}
