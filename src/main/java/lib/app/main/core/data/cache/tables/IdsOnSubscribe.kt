package lib.app.main.core.data.cache.tables

/** Emits the ids of the rows of a cache table. */
internal typealias IdsOnSubscribe<T> = app.cache.database.QueryEmitter<T>
