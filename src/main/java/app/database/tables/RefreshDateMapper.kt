/*
 * Turns each refresh date that flows through an Rx chain into a one-row write for the
 * refresh_dates table, recording this mapper's table name and the date's timestamp.
 */
package app.database.tables

import com.talrerel.osmose.core.model.objects.server.Date
import io.reactivex.rxjava3.core.Flowable
import org.reactivestreams.Publisher
import io.reactivex.rxjava3.core.FlowableTransformer

class RefreshDateMapper(
    val tableName: String
) : FlowableTransformer<Date, TableValues> {
    override fun apply(lastUpdateDate: Flowable<Date>): Publisher<TableValues> {
        // Each emitted date yields exactly one TableValues; errors and completion pass through map
        // untouched.
        return lastUpdateDate.map { date ->
            val contentValues = TypedContentValues()
            contentValues.putString("table_name", tableName)
            contentValues.putLong("timestamp", date.date)
            TableValues(
                "refresh_dates",
                listOf(contentValues)
            )
        }
    }
}
