/*
 * Reads a database row by column type: subclasses supply four raw readers, and advance fills the
 * inherited values slots, one per entry of dataTypes, converting as each column's DataType says.
 * columnCount is fixed to the number of declared types.
 */
package app.database.tables

import app.data.cached.DbRow
import java.io.File
import java.math.BigDecimal

abstract class TypedCursor(protected val dataTypes: Array<DataType>)
    : DbRow() {

    abstract fun readBigDecimal(index: Int): BigDecimal?
    abstract fun readString(index: Int): String?
    abstract fun readBoolean(index: Int): Boolean?
    abstract fun readLong(index: Int): Long?

    final override val columnCount: Int
        get() = dataTypes.size

    override fun advance() {
        for (i in dataTypes.indices) {
            values[i] = when (dataTypes[i]) {
                DataType.BIG_DECIMAL -> readBigDecimal(i)
                DataType.BOOLEAN -> readBoolean(i)
                // DOUBLE, FLOAT and INT are read as BigDecimal and then narrowed; toInt drops the
                // fraction, so a stored 2.9 becomes 2.
                DataType.DOUBLE -> readBigDecimal(i)?.toDouble()
                // A FILE column yields a File only when the stored path exists on disk; a missing
                // file or a null path gives null.
                DataType.FILE -> readString(i)?.let(::File)?.let { file ->
                    if (file.exists()) file else null
                }
                DataType.FLOAT -> readBigDecimal(i)?.toFloat()
                DataType.INT -> readBigDecimal(i)?.toInt()
                DataType.LONG -> readLong(i)
                DataType.STRING -> readString(i)
                else -> throw IllegalArgumentException("Unsupported data type : ${dataTypes[i]}")
            }
        }
    }

    enum class DataType {
        BIG_DECIMAL,
        BOOLEAN,
        DOUBLE,
        FILE,
        FLOAT,
        INT,
        LONG,
        STRING
    }
}
