package app.analytics

import analytics.furniture.AnalyticsSink
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut

/**
 * Implementation of [AnalyticsSink] for the Firebase in-app tracking service (a different service from firebase
 * crashlytics tracking).
 */
internal class FirebaseEventTracker(appContext: Context) : AnalyticsSink {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(appContext)

    init {
        // Collection stays disabled until it is turned on through [setEnabled].
        firebaseAnalytics.setAnalyticsCollectionEnabled(false)
    }

    /**
     * Attributes go in as string parameters and timings as long parameters in one bundle; a timing
     * key equal to an attribute key overwrites the string value.
     */
    override fun send(eventData: AnalyticsSink.EventData) {
        val params = Bundle()
        for ((key, value) in eventData.attributes) {
            params.putString(key, value)
        }
        for ((key, value) in eventData.timings) {
            params.putLong(key, value)
        }
        firebaseAnalytics.logEvent(eventData.event, params)
    }

    /**
     * Stored as a user property, so the value is attached to every later event rather than to one
     * event.
     */
    override fun putField(name: String, value: String) {
        firebaseAnalytics.setUserProperty(name, value)
    }

    /**
     * A null identifier is passed through to Firebase unchanged.
     */
    override fun onUserIdChanged(userId: String?) {
        firebaseAnalytics.setUserId(userId)
    }

    /**
     * Toggle analytics tracking.
     *
     * @param appContext The application context (unused).
     * @param enable whether to enable tracking
     */
    fun setEnabled(appContext: Context, enable: Boolean) = firebaseAnalytics.setAnalyticsCollectionEnabled(enable)

    /** Log a 'screen view' event for [screenName]. */
    fun logScreenView(screenName: String) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    /** Log 'select home page shortcut' event. */
    fun logShortcutSelected(shortcut: HomePageShortcut) {
        // The shortcut title is sent as the item id, so two shortcuts with the same title are
        // counted as one item.
        val params = Bundle()
        params.putString("item_id", shortcut.title)
        params.putString("content_type", "shortcut")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
    }

}
