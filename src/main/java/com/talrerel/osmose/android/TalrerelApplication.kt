/*
 * Runs once per process in onCreate. It stores the instance for the static accessors, initialises
 * Firebase, reads the new-UI flag, fills AppInitializer's companion fields and builds it, then
 * decides on crash reporting. The companion exposes process-wide flags and lookups to Java
 * callers. getApplicationId and branchKey depend on onCreate having stored the instance first.
 */
package com.talrerel.osmose.android

import android.app.Application
import android.content.Context
import app.branch.AppFactory
import app.configurator3.AppInitializer
import app.main.SplashCallbacks
import app.parameters.AppParameters
import app.parameters.FeatureChecker
import app.parameters.MessagePresenter
import app.parameters.StringResolver
import app.preferences.AppPreferences
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Sets up the process-wide app state before the first activity opens: the AppInitializer's
 * gate, strings, preferences, toast presenter and platform components, then crash reporting.
 */
class TalrerelApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because getApplicationId and branchKey read this value and throw
        // UninitializedPropertyAccessException if it is still unset.
        instance = this
        // What FirebaseInitProvider does on a device (Robolectric starts no providers); the trackers need it.
        FirebaseApp.initializeApp(this)
        // Read once at startup from a boolean resource, then shared through the companion field.
        newUiEnabled = resources.getBoolean(R.bool.new_ui_enabled)
        // The companion fields are read by AppInitializer's init, so they are set before get().
        AppInitializer.gate = FeatureChecker()
        AppInitializer.stringResolver = StringResolver()
        AppInitializer.stateFactory = AppParameters
        AppInitializer.apiStore = MessagePresenter()
        AppInitializer.appInterface = AppFactory(this)
        AppInitializer.get(this)
        // Runs after initializeApp, because its check relies on FirebaseApp.getApps listing a
        // configured app.
        initCrashReporting(this)
    }

    companion object {
        private lateinit var instance: TalrerelApplication

        @JvmField
        var newUiEnabled = false

        /** Drives the screens in automatic test runs; null when the app runs for a user. */
        @JvmField
        var automaticTester: SplashCallbacks? = null

        @JvmField
        var crashReportingEnabled = false

        /**
         * True while automaticTester is set, so Java code can test for an automated run without
         * reading the field.
         */
        @JvmStatic
        fun hasAutomaticTester(): Boolean = automaticTester != null

        /**
         * Read from a boolean resource, so the answer depends on the build's resources.
         */
        @JvmStatic
        fun isModeleurApp(context: Context): Boolean = context.resources.getBoolean(R.bool.is_modeleur_app)

        /**
         * Crash reports are collected only once the user has accepted them (terms of use) and
         * Firebase is configured for this build.
         */
        @JvmStatic
        fun initCrashReporting(context: Context) {
            // Both conditions must hold. For example, accepted terms with no Firebase app leaves
            // crash reporting off.
            crashReportingEnabled = AppPreferences.getBoolean(context, "CRASH_REPORTING_STATE") &&
                FirebaseApp.getApps(context).isNotEmpty()
            // This only ever turns collection on; when the check fails, nothing is called.
            if (crashReportingEnabled) {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            }
        }

        @JvmStatic
        fun getApplicationId(): String = instance.packageName

        @JvmStatic
        fun branchKey(): String = instance.getString(R.string.branch_key)
    }
}
