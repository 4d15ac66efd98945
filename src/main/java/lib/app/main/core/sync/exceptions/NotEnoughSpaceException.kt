package lib.app.main.core.sync.exceptions

/** The device lacks the free space the documents of a download need. */
class NotEnoughSpaceException(message: String) : Exception(message)
