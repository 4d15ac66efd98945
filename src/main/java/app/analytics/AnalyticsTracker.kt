package app.analytics

import analytics.furniture.AnalyticsSink
import android.content.Context
import app.android.platform.NoOpTracker
import app.preferences.AppPreferences
import app.util.SynchronizedLazy
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import io.branch.referral.Branch
import io.branch.referral.TrackingController

/**
 * A default [Tracker] implementation.
 */
class AnalyticsTracker private constructor(context: Context) : NoOpTracker() {

    /** Firebase sink receiving the tracked data. */
    private val tracker = FirebaseEventTracker(context)

    /** Full list of the app's screens. */
    enum class Screen(
        val analyticsKey: String
    ) {
        CART("cart"),
        CATALOG("catalog"),
        CONFIGURATOR("configurator"),
        DATASHEET("datasheet"),
        FAVORITE("favorite"),
        HOME("home"),
        PROJECTS("projects"),
        QRCODE("qrcode"),
        SETTINGS("settings"),
        SPLASHSCREEN("splashscreen");

    }

    /**
     * Fields are forwarded only to the Firebase sink.
     */
    public override fun putField(name: String, value: String) = tracker.putField(name, value)

    public override fun send(eventData: AnalyticsSink.EventData) = tracker.send(eventData)

    /**
     * Crashlytics is given an empty string when the identifier is null.
     */
    public override fun onUserIdChanged(userId: String?) {
        tracker.onUserIdChanged(userId)
        // Forward this identifier to crashlytics to identify the user when receiving crash reports.
        FirebaseCrashlytics.getInstance().setUserId(userId ?: "")
    }

    /** Lazily created singleton of this tracker, built from a [Context] parameter. */
    companion object : SynchronizedLazy<AnalyticsTracker, Context>(::AnalyticsTracker) {

        /**
         * Apply the analytics state, based on resources and user preference, to Branch and to the tracker.
         *
         * @param appContext The application context, used to get the global Analytics state from resources.
         */
        fun updateTrackingState(appContext: Context) {
            val isAnalyticsEnabledByUser = AppPreferences.instance.getBoolean(appContext, "ANALYTICS_STATE")
            // Tracking is on only when both the resource flag and the user preference are true;
            // either one being false turns it off.
            val newState = appContext.resources.getBoolean(R.bool.is_analytics_enabled) && isAnalyticsEnabledByUser
            // Note the inverted logic: for Branch, true means tracking is disabled.
            val trackingDisabled = !newState
            // Branch is touched only when its stored flag differs from the new value, so repeated
            // calls with an unchanged state do nothing on the Branch side. Disabling also resets
            // the Branch tracking values stored in the app's shared preferences.
            if (TrackingController.isTrackingDisabled(appContext) != trackingDisabled) {
                Branch.getInstance().disableTracking(trackingDisabled)
            }
            // Pass the new state to the tracker
            get(appContext).tracker.setEnabled(appContext, newState)
        }

        /** Log the opening of [screen], under its analytics key. */
        fun reportEvent(screen: Screen) {
            value!!.tracker.logScreenView(screen.analyticsKey)
        }

        /** Log 'select home page shortcut' event. */
        fun logShortcutSelected(shortcut: HomePageShortcut) {
            // The first access to value builds the singleton, which needs a Context supplied
            // beforehand through the companion.
            value!!.tracker.logShortcutSelected(shortcut)
        }
    }

}
