/*
 * Shows an animated rating prompt whose single layout is reshaped in place between states.
 * configureBuilder inflates the layout, keeps its views in public fields, fills the cause radio
 * group and sets up the first question with yes, no and later buttons. Click listeners such as
 * BadRatingClickListener then call beginTransition followed by the text setters to move the same
 * dialog to later states, so each change animates.
 */
package app.quote.sender

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RadioGroup
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.configurator3.getFlavorString
import app.configurator2.PreferencesAccess.ReportCategory
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import unnamed.RatingDialogClickListener as BasicRatingClickListener

class RatingDialog : ConfirmationDialogFragment() {
    companion object {
        /**
         * Passed to the positive button's listener; the negative button gets DEFAULT_VALUE + 1, so
         * 0 and 1 respectively.
         */
        const val DEFAULT_VALUE = 0
    }


    /**
     * These stay null until configureBuilder runs; the setters below and BadRatingClickListener
     * use safe calls and skip work while they are null.
     */
    var dialogRoot: ViewGroup? = null
    var choicesContainer: View? = null
    var causeGroup: RadioGroup? = null
    var messageView: TalrerelTextView? = null
    var positiveButton: TalrerelButton? = null
    var negativeButton: TalrerelButton? = null
    var laterButton: TalrerelButton? = null
    var closeButton: TalrerelButton? = null


    /**
     * Built on first use and reused for each state change: 200 ms with a decelerating curve.
     */
    private val transition by lazy {
        AutoTransition().setDuration(200).setInterpolator(DecelerateInterpolator())
    }


    override fun configureBuilder(builder: AlertDialog.Builder) {
        val root = LayoutInflater.from(activity).inflate(
            R.layout.dialog_rating, null
        ) as ViewGroup

        dialogRoot = root
        choicesContainer = root.findViewById(R.id.dialog_rating_choices)
        causeGroup = root.findViewById(R.id.dialog_rating_choices_group)
        messageView = root.findViewById(R.id.dialog_rating_message)
        positiveButton = root.findViewById(R.id.dialog_rating_positive)
        negativeButton = root.findViewById(R.id.dialog_rating_negative)
        laterButton = root.findViewById(R.id.dialog_rating_later)
        closeButton = root.findViewById(R.id.dialog_rating_close)

        causeGroup?.apply {
            addCauseOption(
                this,
                R.string.sentence_rating_cause_download,
                ReportCategory.DOWNLOAD_PROBLEMS
            )

            addCauseOption(
                this,
                R.string.sentence_rating_cause_missing_products,
                ReportCategory.MISSING_PRODUCTS
            )

            addCauseOption(
                this,
                R.string.sentence_rating_cause_ar,
                ReportCategory.AR_PROBLEMS
            )

            addCauseOption(
                this,
                R.string.sentence_rating_cause_purchase,
                ReportCategory.MISSING_PURCHASE
            )

            addCauseOption(
                this,
                R.string.sentence_rating_cause_bug,
                ReportCategory.BUGS
            )

            val initiallyChecked = addCauseOption(
                this,
                R.string.sentence_rating_cause_other,
                ReportCategory.OTHER
            )
            // OTHER starts checked, so a cause is selected even if the user picks none.
            check(initiallyChecked)
        }

        // Changes made right after this call, the setters below included, are captured and
        // animated within dialogRoot.
        beginTransition()

        setMessage(R.string.sentence_rating_test)
        setPositiveText(R.string.yes)
        setNegativeText(R.string.no)
        setLaterText(R.string.next_time)
        setCloseText(null)
        // The cause choices stay hidden in this first state.
        choicesContainer?.visibility = View.GONE

        positiveButton?.setOnClickListener(BasicRatingClickListener(DEFAULT_VALUE, this))
        negativeButton?.setOnClickListener(BasicRatingClickListener(DEFAULT_VALUE + 1, this))
        // The later button uses a shared stateless listener, while yes and no get per-dialog
        // instances.
        laterButton?.setOnClickListener(TestLaterClickListener)

        builder.setView(root)
    }



    /**
     * Adds one radio button labelled with the flavor string and tagged with its category, which
     * BadRatingClickListener later reads back. Padding example: 6dp on a density-2.0 screen gives
     * 12 px top and bottom. The id is read after addView, so it reflects any id the group
     * assigned, and is used for RadioGroup.check.
     */
    @IdRes
    private fun addCauseOption(
        container: RadioGroup,
        @StringRes labelId: Int,
        category: ReportCategory
    ) : Int {
        // 6dp converted to pixels
        val verticalPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 6f, container.context.resources.displayMetrics
        ).toInt()

        val button = AppCompatRadioButton(context)
        button.text = getFlavorString(labelId)
        button.tag = category
        button.setPaddingRelative(0, verticalPadding, 0, verticalPadding)

        container.addView(button)

        return button.id
    }



    /**
     * Must run before the view changes it should animate; it does nothing until configureBuilder
     * has set dialogRoot.
     */
    fun beginTransition() {
        dialogRoot?.apply {
            TransitionManager.beginDelayedTransition(this, transition)
        }
    }

    /**
     * A null id hides the close button; any other id shows it with that flavor string. The later,
     * negative and positive setters follow the same rule.
     */
    fun setCloseText(@StringRes id: Int?) {
        closeButton?.apply {
            if (id == null) {
                visibility = View.GONE
            } else {
                text = getFlavorString(id)
                visibility = View.VISIBLE
            }
        }
    }

    fun setLaterText(@StringRes id: Int?) {
        laterButton?.apply {
            if (id == null) {
                visibility = View.GONE
            } else {
                text = getFlavorString(id)
                visibility = View.VISIBLE
            }
        }
    }

    fun setMessage(@StringRes id: Int) {
        messageView?.text = getFlavorString(id)
    }

    fun setNegativeText(@StringRes id: Int?) {
        negativeButton?.apply {
            if (id == null) {
                visibility = View.GONE
            } else {
                text = getFlavorString(id)
                visibility = View.VISIBLE
            }
        }
    }

    fun setPositiveText(@StringRes id: Int?) {
        positiveButton?.apply {
            if (id == null) {
                visibility = View.GONE
            } else {
                text = getFlavorString(id)
                visibility = View.VISIBLE
            }
        }
    }
}
