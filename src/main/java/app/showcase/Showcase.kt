/*
 * Inflates a help overlay into the activity's help container, fills in its title and its message,
 * and appends the FAQ text when that text is non-empty. It also wires the close, website and
 * contact buttons, hiding the website and contact buttons when their flavor strings are blank. The
 * layout is added while the container is invisible. After layout, the code sets start states, runs
 * the entrance animations and then makes the container visible. Under the new UI, the content card
 * is sized and rounded by device type, and the background and content animate separately.
 * Otherwise the whole layout fades in.
 */
package app.showcase

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.annotation.StringRes
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ViewUtils
import app.configurator3.getFlavorString
import app.drawer.BaseActivity
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import unnamed.HelpViewClickListener

/**
 * Shows a help screen to the user on top of the current content.
 */
class Showcase(activity: BaseActivity, layoutId: Int, @StringRes titleResId: Int, @StringRes messageResId: Int,val key: String,
               val onDismiss: (() -> Unit)? = null){
    /**
     * The host view is looked up on the activity, not inside the inflated layout, and the overlay
     * is added to it.
     */
    val container= activity.findViewById<ViewGroup>(R.id.activity_base_help_container)
    val layout: View
    val background: View

    /**
     * This is nullable because the layout may lack a wrapper, and the animations then fall back to
     * content.
     */
    val contentWrapper: View?
    val content:View
    /**
     * The title, contact and website views are optional in the layout, and null ones are skipped.
     */
    val title: TalrerelTextView?
    val mainText: TalrerelTextView
    val contactButton: TalrerelButton?
    val websiteButton: TalrerelButton?
    val closeButton: View

    init {
        // The container is passed so the layout params resolve, but the view is attached only
        // later, by addView.
        this.layout = activity.layoutInflater.inflate(layoutId, container, false)

        background = layout.findViewById(R.id.showcase_background)
        contentWrapper = layout.findViewById(R.id.showcase_content_wrapper)
        content = layout.findViewById(R.id.showcase_content)
        title = layout.findViewById(R.id.showcase_title)
        mainText = layout.findViewById(R.id.showcase_main_text)
        contactButton = layout.findViewById(R.id.showcase_contact_button)
        websiteButton = layout.findViewById(R.id.showcase_website_button)
        closeButton = layout.findViewById(R.id.showcase_close_button)

        var message = getFlavorString(activity, messageResId)
        val builderMessage = StringBuilder(message)


        // Add the FAQ at the end of the text and add whitespace
        val faq = getFlavorString(activity, R.string.faq_message)
        // With an empty FAQ the message is unchanged; otherwise literal <br/><br/> markup
        // separates them, so "Intro" becomes "Intro<br/><br/>" plus the FAQ text.
        if (faq.isNotEmpty()) {
            builderMessage.append("<br/><br/>")
            builderMessage.append(faq)
        }
        message = builderMessage.toString()

        // Tag the layout with its resource id.

        layout.tag = layoutId
        // A clickable background consumes touches, so they don't fall through to the views beneath
        // the overlay.
        background.isClickable = true

        if (TalrerelApplication.newUiEnabled) {
            val isTablet = activity.resources.getBoolean(R.bool.is_tablet)

            val contentLayoutParams = content.layoutParams as FrameLayout.LayoutParams
            // On tablets the card is 600dp wide, converted for screen density (1200px at density
            // 2.0), and centered. On phones it spans the width and sits at the bottom.
            contentLayoutParams.width = if (isTablet) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600f, activity.resources.displayMetrics).toInt() else ViewGroup.LayoutParams.MATCH_PARENT

            contentLayoutParams.gravity = if (isTablet) Gravity.CENTER else Gravity.BOTTOM

            // The 16dp radius is converted to pixels and truncated to a whole number before
            // becoming a float.
            val borderRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, activity.resources.displayMetrics).toInt().toFloat()
            ViewUtils.setBackgroundCornerRadius(content, borderRadius, true, true, isTablet, isTablet)
        }

        mainText.text = message
        title?.text = getFlavorString(activity,titleResId)

        // The listener receives this showcase; the contact button reuses the same class with 1 and
        // an email string.
        closeButton.setOnClickListener(HelpViewClickListener(0, this))

        if(websiteButton != null){
            val url = getFlavorString(activity,R.string.showcase_website_url)
            // A blank URL string hides the button, so no link without a target is shown.
            if(!url.isBlank()) {
                websiteButton.text = getFlavorString(activity,R.string.website)
                websiteButton.visibility = View.VISIBLE
                websiteButton.setOnClickListener(OpenUrlClickListener(activity,url))
            }
            else{
                websiteButton.visibility = View.GONE
            }
        }

        if(contactButton != null){
            val email = getFlavorString(activity,R.string.showcase_contact_mail)
            if(!email.isBlank()){
                contactButton.text = getFlavorString(activity,R.string.email)
                contactButton.visibility = View.VISIBLE
                contactButton.setOnClickListener(HelpViewClickListener(1, email))
            }
            else{
                contactButton.visibility = View.GONE
            }
        }

        // INVISIBLE rather than GONE keeps the layout measured and laid out while nothing is yet
        // shown.
        container.visibility = View.INVISIBLE
        container.addView(layout)
        ViewUtils.runAfterLayout(layout) {


            if (TalrerelApplication.newUiEnabled) {
                // The INSTANT builders first snap the background and content into their start
                // states, before the 300ms animations below bring them in.
                AnimationBuilder(background, AnimationType.ALPHA_OUT).apply {
                    setAnimType(AnimationMode.INSTANT)
                }.start()

                AnimationBuilder(contentWrapper ?: content, AnimationType.TO_THE_BOTTOM).apply {
                    setAnimType(AnimationMode.INSTANT)
                }.start()

                AnimationBuilder(background, AnimationType.ALPHA_IN).apply {
                    duration = 300
                }.start()

                AnimationBuilder(contentWrapper ?: content, AnimationType.FROM_SIDE_VERTICAL).apply {
                    // The card decelerates as it arrives, while the background fades in over the
                    // same 300ms.
                    interpolator = DecelerateInterpolator()
                    duration = 300
                }.start()
            } else {
                // Without the new UI, the whole layout snaps transparent and then fades in with
                // the builder's default duration.
                AnimationBuilder(layout, AnimationType.ALPHA_OUT).apply {
                    setAnimType(AnimationMode.INSTANT)
                }.start()

                AnimationBuilder(layout, AnimationType.ALPHA_IN).start()
            }

            // The container is revealed only after the start states are applied, so no unanimated
            // frame appears.
            container.visibility = View.VISIBLE
        }
    }




}
