package lib.app.main.android.api

/** Reads the server date from its response. */
internal typealias DateParser = app.api.DateMapper
