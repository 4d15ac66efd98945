package lib.app.main.core.sync.exceptions

/** The server refused the credentials of the download; retrying does not help. */
class AccessDeniedException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
