package app.core.common.data.database

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor

/**
 * Low-level database operations that BaseDatabase.run drives: beginTransaction, setTransactionSuccessful and endTransaction.
 */
interface DatabaseImplementation {

    fun beginTransaction()

    fun setTransactionSuccessful()

    fun endTransaction()

    /** Deletes the rows of [table] matching [whereClause] (all rows when null). */
    fun delete(table: String, whereClause: String?): Int

    /** Counts the rows of [table] matching [whereClause] (all rows when null). */
    fun count(table: String, whereClause: String?): Int

    fun insert(table: String, values: TypedContentValues): Long

    /**
     * Returns one entry per inserted row.
     */
    fun insertAll(valuesArray: List<TableValues>): List<Long>

    fun insertOrReplace(table: String, values: TypedContentValues): Long

    fun updateAll(valuesArray: List<TableValues>, whereClause: String): Int

    /**
     * The columnTypes tell the TypedCursor how to read each column.
     */
    fun query(sql: String, vararg columnTypes: TypedCursor.DataType): TypedCursor

    fun execSql(statement: String)

    fun execute(statement: String) = execSql(statement)
}
