package lib.app.main.core.data.cache

/** A cache table. */
typealias EntityCache = app.cache.tables2.CacheTable
