package lib.app.main.android.api

/** The server date request, as the catalogue service names it. */
internal typealias CurrentDateSource = app.api.TimeObservableProvider
