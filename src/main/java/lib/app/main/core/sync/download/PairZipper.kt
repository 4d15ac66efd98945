package lib.app.main.core.sync.download

/** Pairs the local ids of a table with its last update date. */
typealias PairZipper = app.api.calls.PairCreator
