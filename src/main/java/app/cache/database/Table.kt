package app.cache.database

import app.cache.tables2.CacheTable

/** A cache table, as built by [TableFactory] and held by [DatabaseCache]. */
typealias Table = CacheTable
