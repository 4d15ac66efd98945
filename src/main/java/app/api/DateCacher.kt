package app.api

import com.talrerel.osmose.core.model.objects.server.Date
import io.reactivex.rxjava3.functions.Function

/**
 * object that caches a Date and passes it on
 */
internal object DateCacher : Function<Any, Date> {
    @Throws(Exception::class)
    override fun apply(date: Any): Date {
        // Throws ClassCastException if the upstream emits anything other than a Date.
        val cachedDate = date as Date
        Date.cacheDate(cachedDate)
        return cachedDate
    }
}
