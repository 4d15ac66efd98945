package app.exceptions

/** Exception with a custom error [code]. */
class CodedException(
    detailMessage: String,
    val code: Int
):RuntimeException(detailMessage)
