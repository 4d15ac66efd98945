package lib.app.main.core.sync.exceptions

import app.errors.CauseUnwrapper

/** Error helpers of the catalogue download. */
object Throwables {
    /** The error under its RuntimeException and ExecutionException wrappers. */
    @JvmStatic
    fun unwrap(throwable: Throwable): Throwable = CauseUnwrapper.getRootCause(throwable)
}
