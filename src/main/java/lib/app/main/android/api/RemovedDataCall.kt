package lib.app.main.android.api

/** Asks the server which rows of an endpoint were removed. */
internal typealias RemovedDataCall = app.api.ObjectsToRemoveFetcher
