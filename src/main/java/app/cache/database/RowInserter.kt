/*
 * Inserts or replaces every content-values row of each TableValues inside one cache transaction,
 * using the owning LinkedRowsMapper's cache and table.
 */
package app.cache.database

import app.database.tables.TableValues

class RowInserter(val database: LinkedRowsMapper<*, *>, val tableRows: List<TableValues>) : Runnable {
    override fun run() {
        database.cache.transaction {
            run {
                val values = tableRows
                val iterator = values.iterator()
                while (iterator.hasNext()) {
                    val rows = iterator.next()
                    for (contentValues in rows.contentValuesList) {
                        val result = database.cache.implementation!!.insertOrReplace(rows.tableName, contentValues)
                        // A result of zero or less throws, so no later rows are inserted; the
                        // message names the mapper's table, which can differ from rows.tableName.
                        if (result <= 0) {
                            throw IllegalStateException(
                                    "No rows inserted ! " + database.table.tableName)
                        }
                    }
                }

            }
        }
    }
}
