package app.android.platform

/**
 * The Android implementation of AppImplementation is AppConfigurator.
 */
typealias AndroidAppImplementation = AppConfigurator
