/*
 * Deletes the given File if it exists, returning 1L on success and 0L otherwise.
 */
package app.cache.database

import java.io.File

object FileDeleter : io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(`file`: Any): Any {
        val deleted = if ((`file` as File).exists()) {
            if (`file`.delete()) 1L else 0L
        } else {
            0L
        }
        return deleted
    }
}
