package app.datalayer.cached

import app.common.function.Mapper
import app.data.cached.DbRow

internal class AssemblyColumnSelector<T, R> private constructor(private val column: Int) :
    Mapper<DbRow, Long> {
    override fun call(dbRow: DbRow): Long {
        // The column argument is a selector (0 or 1), not a column index. 0 maps to row column 18
        // and 1 maps to column 17.
        return when (column) {
            0 -> {
                dbRow.getLong(18)
            }
            1 -> {
                dbRow.getLong(17)
            }
            else -> throw NullPointerException()
        }
    }

    companion object {
        val first = AssemblyColumnSelector<Any?, Any?>(0)
        val second = AssemblyColumnSelector<Any?, Any?>(1)
    }

}
