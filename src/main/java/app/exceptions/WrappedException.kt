package app.exceptions

/** Exception wrapping a cause, and adding a detail message. */
class WrappedException(
    detailMessage: String,
    throwable: Throwable
) : RuntimeException(detailMessage, throwable)
