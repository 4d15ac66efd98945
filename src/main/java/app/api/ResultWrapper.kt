package app.api

import app.database.tables.ValueMap
import io.reactivex.rxjava3.functions.Function

/**
 * object to map a result map into a dictionary
 */
internal object ResultWrapper : Function<Any, ValueMap> {
    @Throws(Exception::class)
    override fun apply(result: Any): ValueMap {
        // Same wrapping as ContentToResultMapper; the input must be a string-keyed map.
        return ValueMap(result as Map<String, Any>, true)
    }
}
