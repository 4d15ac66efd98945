package app.api

import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.server.Date
import io.reactivex.rxjava3.functions.Function

/**
 * mapper that extracts a long timestamp from the "date" key and creates a Date from it
 */
internal object DateMapper : Function<Any, Date> {
    /**
     * @param result a ValueMap containing the "date" key
     * @return the Date built from that timestamp
     */
    @Throws(Exception::class)
    override fun apply(result: Any): Date {
        // Throws NullPointerException when the "date" key is missing or not a long.
        return Date((result as ValueMap).getLongOrNull("date")!!)
    }
}
