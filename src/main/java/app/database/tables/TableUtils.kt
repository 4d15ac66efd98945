/*
 * Two table clean-up helpers over DatabaseImplementation: dropTable clears a table either by
 * dropping it or by deleting its rows, and deleteReferencedRows runs id-returning queries, gathers
 * the ids and deletes the matching rows from a target table in batches.
 */
package app.database.tables

import app.common.CommonUtils
import app.common.function.Callback
import app.core.common.data.database.DatabaseImplementation
import java.util.LinkedHashSet

/**
 * True issues DROP TABLE IF EXISTS, so an absent table is no error; false calls delete with no
 * condition and leaves the table itself in place.
 */
fun dropTable(database: DatabaseImplementation, tableName: String, preferTruncate: Boolean) {
    when {
        preferTruncate -> database.execute("DROP TABLE IF EXISTS $tableName")
        else -> database.delete(tableName, null)
    }
}

fun deleteReferencedRows(
    database: DatabaseImplementation,
    targetTable: String,
    vararg queries: QueryBuilder
) {
    // A LinkedHashSet keeps each id once, in first-seen order, however many queries or rows return
    // it.
    val allRows = LinkedHashSet<Long>()
    for (query in queries) {
        database.query(query.toString(), TypedCursor.DataType.LONG).use { result ->
            // a failing read keeps the ids collected so far
            try {
                while (result.moveToNext()) {
                    allRows += result.getLong(0)
                }
            } catch (e: Exception) { }
        }
        database.query(query.toString(), TypedCursor.DataType.LONG).use { result ->
            try {
                while (result.moveToNext()) allRows += result.getLong(0)
            } catch (e: Exception) { }
        }
    }
    if (allRows.isNotEmpty()) {
        println("Database cleaning : deleting ${allRows.size} items from $targetTable")
        // The id list goes to forEachBatch with a size of 50,000, and each list it hands back
        // becomes one delete whose IN clause targets _id.
        CommonUtils.forEachBatch(allRows.toList(), 50_000, Callback<List<Long>> { list ->
            QueryBuilder.utils.let { sqlUtils ->
                database.delete(
                    targetTable,
                    sqlUtils.inClause(targetTable, "_id", list)
                )
            }
        })
    }
}
