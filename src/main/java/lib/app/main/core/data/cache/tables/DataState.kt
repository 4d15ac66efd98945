package lib.app.main.core.data.cache.tables

/** State of the catalogue cache. */
typealias DataState = app.cache.database.CacheState
