package app.api

import app.database.tables.ValueMap
import io.reactivex.rxjava3.functions.Function

/**
 * object to wrap a result map into a ValueMap
 */
internal object ContentToResultMapper : Function<Any, ValueMap> {
    @Throws(Exception::class)
    override fun apply(result: Any): ValueMap {
        // The unchecked cast assumes the response body is a JSON object with string keys.
        return ValueMap(result as Map<String, Any>, true)
    }
}
