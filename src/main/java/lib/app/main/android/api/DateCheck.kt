package lib.app.main.android.api

/** Keeps the server date for the download. */
internal typealias DateCheck = app.api.DateCacher
