package app.cache.database

/** The catalogue tables, by type: the one list is DatabaseCache.CacheType. */
typealias CacheType = DatabaseCache.CacheType
