package lib.app.main.core.sync.exceptions

/** A server answer with an error status, whose code is [app.exceptions.CodedException.code]. */
typealias HttpException = app.exceptions.CodedException
