/*
 * Pairs a destination table name with the typed rows to write into it; RefreshDateMapper emits one
 * with a single row.
 */
package app.database.tables

class TableValues(
    val tableName: String,
    val contentValuesList: List<TypedContentValues>
)
