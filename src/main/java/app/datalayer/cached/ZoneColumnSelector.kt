/*
 * Reads a Long id from a zone query row: the shared first instance reads column 12 and second
 * reads column 11, for ZoneLoader's target and container ids.
 */
package app.datalayer.cached

import app.common.function.Mapper
import app.data.cached.DbRow

internal class ZoneColumnSelector<T, R> private constructor(private val column: Int) : Mapper<DbRow, Long> {
    override fun call(dbRow: DbRow): Long {
        // 0 selects row column 12 and 1 selects column 11. Any other selector throws.
        return when (column) {
            0 -> dbRow.getLong(12)
            1 -> dbRow.getLong(11)
            else -> throw NullPointerException()
        }
    }

    companion object {
        val first = ZoneColumnSelector<Any?, Any?>(0)
        val second = ZoneColumnSelector<Any?, Any?>(1)
    }

}
