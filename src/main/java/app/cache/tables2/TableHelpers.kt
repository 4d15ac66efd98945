/*
 * Small helpers for dropping cache tables and filling rows from server values: one runs a drop
 * statement, the others write a value into a row's content values and, for two of them, read a
 * boolean from the source map.
 */
package app.cache.tables2

import app.core.common.data.database.DatabaseImplementation
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap

/** Runs [dropStatement] (such as "DROP TABLE IF EXISTS ") on [tableName]. */
fun dropTableIfExists(dropStatement: String, tableName: String, database: DatabaseImplementation) {
    // The statement and the name are joined with no space added, so dropStatement must end with
    // one.
    database.execSql(dropStatement + tableName)
}

/** Copies the boolean [key] of [map] ([defaultValue] when absent) into [column] of [values]. */
fun copyBoolean(map: ValueMap, key: String, defaultValue: Boolean, values: TypedContentValues, column: String) {
    values.putBoolean(column, map.getBooleanOr(key, defaultValue))
}

/** Puts [value] into [column] of [values], then reads the boolean [key] of [map] (false when absent). */
fun resolveBooleanOr(values: TypedContentValues, column: String, value: String?, map: ValueMap, key: String): Boolean {
    // The write happens first and does not depend on the boolean read after it.
    values.putString(column, value)
    return map.getBoolean(key)
}

/** Puts [value] into [column] of [values], then reads the boolean [key] of [map] (false when absent). */
fun resolveBoolean(values: TypedContentValues, column: String, value: Boolean, map: ValueMap, key: String): Boolean {
    values.putBoolean(column, value)
    return map.getBoolean(key)
}
