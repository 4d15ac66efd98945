package app.android.platform

/**
 * The analytics sink that discards every call is NoOpTracker.
 */
typealias NoOpAnalytics = NoOpTracker
