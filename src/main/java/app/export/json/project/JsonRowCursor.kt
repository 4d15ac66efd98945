/*
 * A cursor over rows built from JSON up front. Subclasses fill the rows once during construction.
 * hasNextRow then steps an index, and advance copies that row into values through readRow.
 */
package app.export.json.project

import app.data.cached.DbRow

abstract class JsonRowCursor() : DbRow() {
    private val rows = ArrayList<Map<Int, Any?>>()
    private var rowIndex = -1

    // All rows are collected up front when the cursor is created.
    init {
        // This runs before subclass properties are initialized, so fillRows must not depend on
        // them.
        fillRows(rows)
    }

    fun putFloat(index: Int, value: Any?) {
        values[index] = value as Float?
    }

    fun putLong(index: Int, value: Any?) {
        values[index] = value as Long?
    }

    fun putString(index: Int, value: Any?) {
        values[index] = value as String?
    }

    override val columnCount: Int
        get() = rows.lastOrNull()?.size ?: 0

    override fun hasNextRow(): Boolean {
        // The index starts at -1, so the first call selects row 0. Calling advance before the
        // first call throws.
        rowIndex++
        return rowIndex < rows.size
    }

    override fun advance() {
        readRow(this, rows[rowIndex])
    }

    override fun close() {
        rows.clear()
        rowIndex = -1
    }

    abstract fun fillRows(output: MutableList<Map<Int, Any?>>)
    abstract fun readRow(output: JsonRowCursor, input: Map<Int, Any?>)
}
