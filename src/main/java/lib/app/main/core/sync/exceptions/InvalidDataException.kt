package lib.app.main.core.sync.exceptions

/** The server sent data the download cannot store; retrying does not help. */
class InvalidDataException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
