/*
 * Inserts a callback's result into tableName on the given CacheTable, wrapping the list in one
 * TableValues and calling insertAll inside runCached. A null result passes the cast but throws at
 * list!!.
 */
package app.accessories

import app.common.function.Callback
import app.cache.tables2.CacheTable
import app.database.tables.TableValues
import app.database.tables.TypedContentValues

class ResultCallback<T>(name: String,
                        val database: CacheTable,
                        val tableName: String
): Callback<T> {
    override fun call(t: T?) {
        val list = t as List<TypedContentValues>?
        database.runCached {
            database.database.insertAll(
                arrayOf(
                    TableValues(
                        tableName,
                        list!!
                    )
                ).toList()
            )
        }
    }
}
