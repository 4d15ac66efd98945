package app.cache.tables2

import app.cache.database.DatabaseCache

/** The catalogue tables, by type: the one list is DatabaseCache.CacheType. */
typealias TableType = DatabaseCache.CacheType
