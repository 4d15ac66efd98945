package app.core.settings

/**
 * The settings component built by the platform factory is the app's analytics sink (see
 * AndroidComponents.createSettings).
 */
typealias AppSettings = analytics.furniture.AnalyticsSink
