/*
 * Marks a damaged cache. isCacheCorruption walks the cause chain and returns true for this type or
 * SQLiteDatabaseCorruptException at any depth. It stops when a cause is its own cause.
 */
package lib.app.main.core.sync.exceptions

import android.database.sqlite.SQLiteDatabaseCorruptException

/** The catalogue cache database is damaged; the download starts over from an empty cache. */
class CorruptedCacheException(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    companion object {
        /** Whether [throwable], or one of its causes, tells of a damaged cache database. */
        @JvmStatic
        fun isCacheCorruption(throwable: Throwable?): Boolean {
            // A null throwable gives false.
            var error = throwable
            while (error != null) {
                if (error is CorruptedCacheException || error is SQLiteDatabaseCorruptException) return true
                if (error.cause === error) break
                error = error.cause
            }
            return false
        }
    }
}
