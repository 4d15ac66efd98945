package app.data.cached

import java.io.Closeable
import java.io.File
import java.math.BigDecimal

/**
 * Provides data from a query. [DbRow] receive a row from a query, and extract values from it
 */
abstract class DbRow : Closeable {
    /**
     * Sized from columnCount on first access, so columnCount must already be valid then. The array
     * is reused for every row, and each getter casts the slot, so a wrong index or type throws
     * ClassCastException.
     */
    val values: Array<Any?> by lazy {
        arrayOfNulls<Any?>(columnCount)
    }

    /**
     * @return true if there is a next row to extract
     */
    abstract fun hasNextRow(): Boolean

    /**
     *  call this method when all data where extracted and when the application has finished with this row.
     */
    abstract fun advance()

    /**
     * number of columns in the table
     */
    abstract val columnCount: Int

    /**
     * extract the next row, and saves it's values
     * Always call moveToNext() to iterate on the query result.
     */
    fun moveToNext(): Boolean {
        // hasNextRow is checked before advance so that advance never runs past the last row. A
        // false result leaves values holding the previous row.
        return if (hasNextRow()) {
            advance()
            true
        } else {
            false
        }
    }

    /**
     * get value of Long at the ith column.
     */
    fun getLongObject(i: Int): Long? {
        return values[i] as Long?
    }

    fun getLongOrNull(i: Int): Long? = getLongObject(i)

    /**
     * get value of Long at the ith column. return 0 if the value is null
     */

    fun getLong(i: Int): Long {
        // A null slot reads as 0, so a stored 0 and a missing value cannot be told apart here. Use
        // getLongObject when that difference matters.
        return values[i] as Long? ?: 0
    }

    /**
     * get value of String at the ith column.
     */
    fun getString(i: Int): String {
        // A null slot becomes "", so callers never receive null. Use getStringOrNull to keep the
        // null.
        return values[i] as String? ?: ""
    }

    /**
     * get value of String at the ith column.
     */
    fun getStringOrNull(i: Int): String? {
        return values[i] as String?
    }

    /**
     * get value of Integer at the ith column.
     */
    fun getIntegerObject(i: Int): Int? {
        return values[i] as Int?
    }

    fun getIntOrNull(i: Int): Int? = getIntegerObject(i)

    /**
     * Get value of Integer at the ith column. return 0 if the value is null
     */
    fun getInt(i: Int): Int {
        return values[i] as Int? ?: 0
    }

    /**
     * Get value of Float at the ith column. return 0 if the value is null
     */
    fun getFloat(i: Int): Float {
        return values[i] as Float? ?: 0.0f
    }

    /**
     * get value of Float at the ith column.
     */
    fun getFloatObject(i: Int): Float? {
        return values[i] as Float?
    }

    /**
     * get value of Float at the ith column. return null if the value in database is 0
     */
    fun getFloatOrNull(i: Int): Float? {
        // A stored 0.0f is folded into null, so a real zero cannot be told apart from a missing
        // value.
        return (values[i] as Float?)?.takeUnless { it == 0.0f }
    }

    /**
     * get value of Boolean at the ith column.
     */
    fun getBoolean(i: Int): Boolean {
        return values[i] as Boolean? ?: false
    }

    /**
     * get value of Double at the ith column.
     */
    fun getDouble(i: Int): Double? {
        return values[i] as Double?
    }

    /**
     * get value of File at the ith column.
     */
    fun getFile(i: Int): File? {
        return values[i] as File?
    }

    /**
     * get value of BigDecimal at the ith column. Return null if the value in database is 0
     */
    fun getBigDecimalOrNull(i: Int): BigDecimal? {
        val value = values[i] as BigDecimal?

        return if (value?.compareTo(BigDecimal.ZERO) == 0) {
            null
        } else {
            value
        }
    }

    /**
     * get value of BigDecimal at the ith column.
     */
    fun getBigDecimal(i: Int): BigDecimal? {
        return values[i] as BigDecimal?
    }

    /**
     * get value of BigDecimal at the ith column or ZERO if null
     */
    fun getBigDecimalOrZero(i: Int): BigDecimal {
        return values[i] as BigDecimal? ?: BigDecimal.ZERO
    }
}
