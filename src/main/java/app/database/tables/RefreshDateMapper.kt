package app.database.tables

import com.talrerel.osmose.core.model.objects.server.Date
import s1.b.a.b.i
import s1.b.a.b.m

class RefreshDateMapper(
    val tableName: String
) : m<Date, TableValues> {
    /**
     * Maps each date to one row in refresh_dates holding the table name and its timestamp.
     */
    override fun a(lastUpdateDate: i<Date>): u1.d.a<TableValues> {
        return lastUpdateDate.n { date ->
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
