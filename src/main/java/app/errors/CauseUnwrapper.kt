/*
 * Strips wrapper layers from a throwable by following its cause chain while the current error is
 * exactly a RuntimeException or an ExecutionException.
 */
package app.errors

import java.util.concurrent.ExecutionException

object CauseUnwrapper {

    @JvmStatic
    fun getRootCause(errorParam: Throwable): Throwable {
        var error = errorParam
        var errorClass: Class<*> = error.javaClass
        // Class equality rather than instanceof, so subclasses such as CodedException stop the
        // walk; e.g. RuntimeException(ExecutionException(IOException)) yields the IOException, and
        // a wrapper with a null cause is returned itself.
        while ((errorClass == RuntimeException::class.java
                    || errorClass == ExecutionException::class.java) && error.cause != null
        ) {
            error = error.cause!!
            errorClass = error.javaClass
        }
        return error
    }
}
