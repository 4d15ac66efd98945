package app.core.lib.data.cached

/** The data layer base class, under the name the capture code imports. */
typealias DataLayer = app.data.cached.DataLayer
