package lib.app.main.core.sync.download

/** Deletes from a cache table the rows the server removed. */
typealias RemoveCachedEntities = app.api.calls.RemovalFunction
