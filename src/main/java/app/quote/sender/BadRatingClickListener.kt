/*
 * Reads the checked radio button from the dialog's causeGroup and sends its category with
 * RATING_BAD. Then, inside one animated transition, it swaps the message, hides the choices and
 * every button but close, and gives close the UnhappyAcceptClickListener.
 */
package app.quote.sender

import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink.EventAction
import app.configurator2.PreferencesAccess.ReportCategory
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Logs the selected cause of a bad rating and switches the dialog to its feedback state.
 */
class BadRatingClickListener(private val dialog: RatingDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val group = dialog.causeGroup
        val selectedButton = group?.findViewById<AppCompatRadioButton>(group.checkedRadioButtonId)
        // Each option's tag is the ReportCategory that RatingDialog attached; with no group or no
        // checked button the cause falls back to OTHER.
        val cause = (selectedButton?.tag as ReportCategory?) ?: ReportCategory.OTHER
        Analytics.general
            .send(EventAction.RATING_BAD, cause.analyticsKey)

        dialog.apply {
            beginTransition()
            setMessage(R.string.sentence_rating_feedback)
            choicesContainer?.visibility = View.GONE
            setPositiveText(null)
            setNegativeText(null)
            setLaterText(null)
            setCloseText(R.string.close)
            closeButton?.setOnClickListener(UnhappyAcceptClickListener)
        }
    }
}
