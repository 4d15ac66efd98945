/*
 * Shows the terms-of-use text with analytics and crash-reporting switches, and stores the switch
 * states as preferences on confirm. The switches start from the saved preferences, or both on when
 * the ForceEnable argument is true. On confirm the two flags are written first, then analytics
 * tracking and crash reporting are refreshed.
 */
package app.quote.sender

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.analytics.AnalyticsTracker
import app.configurator3.getFlavorString
import app.preferences.AppPreferences
import app.showcase.BaseContent
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.jcbordelet.R

class TermsOfUseDialog : ConfirmationDialogFragment() {
    /**
     * Finds the three views lazily in the inflated layout; onCreate2 does nothing here.
     */
    private class Views(root: View)
        : BaseContent(root) {
        override fun onCreate2(state: Bundle?) = Unit

        val termsText by lazy { findView(R.id.terms_of_use_dialog_text) as TextView }
        val analyticsSwitch by lazy { findView(R.id.terms_of_use_dialog_analytics_switch) as SwitchCompat }
        val crashSwitch by lazy { findView(R.id.terms_of_use_dialog_crash_switch) as SwitchCompat }
    }


    /**
     * Set in configureBuilder and cleared in onDestroyView; while null, confirming saves nothing
     * but still dismisses.
     */
    private var views: Views? = null


    @SuppressLint("InflateParams")
    override fun configureBuilder(builder: AlertDialog.Builder) {
        val root = LayoutInflater.from(activity).inflate(R.layout.dialog_terms_of_use, null, false)
        views = Views(root)
        val forceEnable = arguments!!.getBoolean("ForceEnable", false)
        val isAnalyticsEnabled: Boolean
        val isCrashEnabled: Boolean
        if (forceEnable) {
            isAnalyticsEnabled = true
            isCrashEnabled = true
        } else {
            val prefs = AppPreferences
            isAnalyticsEnabled = prefs.getBoolean(context!!, "ANALYTICS_STATE")
            isCrashEnabled = prefs.getBoolean(context!!, "CRASH_REPORTING_STATE")
        }
        views?.apply {
            analyticsSwitch.isChecked = isAnalyticsEnabled
            crashSwitch.isChecked = isCrashEnabled
            termsText.text = getFlavorString(R.string.cgu_text)
        }
        builder.setView(root)
    }


    override fun shouldDismissOnConfirm(): Boolean {
        views?.apply {
            AppPreferences.apply {
                setBoolean(context, "ANALYTICS_STATE", analyticsSwitch.isChecked)
                setBoolean(context, "CRASH_REPORTING_STATE", crashSwitch.isChecked)
            }
            // Runs after both flags are written, so these calls see the user's new choices if they
            // read those preferences.
            AnalyticsTracker.updateTrackingState(context.applicationContext)
            TalrerelApplication.initCrashReporting(context)
        }
        return true
    }


    /**
     * Drops the view holder so it does not keep the destroyed layout alive.
     */
    override fun onDestroyView() {
        views = null
        super.onDestroyView()
    }
}
