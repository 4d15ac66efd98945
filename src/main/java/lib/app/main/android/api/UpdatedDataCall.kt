package lib.app.main.android.api

/** Fetches the rows of an endpoint changed since a date. */
internal typealias UpdatedDataCall = app.api.ObjectsDiffFetcher
