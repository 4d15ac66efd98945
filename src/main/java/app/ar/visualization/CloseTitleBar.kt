package app.ar.visualization

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ViewUtils
import app.controller2.AppController
import app.configuration.ConfigPointView.ToolboxMode
import app.showcase.BaseContent
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView

class CloseTitleBar(
    root: View,
    /** Called when the close button is pushed. Defaults to closing the toolbox. */
    private val closeAction: () -> Unit = DefaultCloseAction
) : BaseContent(root) {
    private val closeButton: TalrerelImageView by lazy {
        findView(R.id.fragment_configurator_close_title_button) as TalrerelImageView
    }

    private val titleView: TalrerelTextView by lazy {
        findView(R.id.fragment_configurator_close_title_text) as TalrerelTextView
    }

    /** If this bar is closeable. */
    private var visible = false

    /** If this header has a title. */
    private var hasTitle = false

    /** If this header has been expanded height-wise. Also means that this header is completely visible. */
    private var expanded = false

    /** The last title set as the title was applied. Used so we can check for changing title. */
    private var lastTitle: String? = null

    override fun onCreate2(savedInstanceState: Bundle?) {
        // The title size is read in pixels, so setTextSize uses COMPLEX_UNIT_PX to avoid scaling
        // it a second time.
        titleView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelOffset(
                if (resources.getBoolean(R.bool.configurator_catalog_big_title)) R.dimen.text_big else R.dimen.text_medium
            ).toFloat()
        )
        // Seeding lastTitle with the inflated text keeps the first matching setTitle call from
        // fading to the same text.
        lastTitle = titleView.text?.toString()
        closeButton.setOnClickListener { closeAction() }
    }

    /**
     * Animation runs only when the bar's height state agrees with the content state, or when the
     * content is being hidden. Otherwise the height changes too, so the fade is instant.
     */
    private fun animationFor(animate: Boolean) =
        if (animate && (isContentShown() == expanded || !isContentShown())) AnimationMode.ANIMATE else AnimationMode.INSTANT

    /** The close button, for callers that style it. */
    fun closeView(): TalrerelImageView = closeButton

    fun isContentShown(): Boolean {
        return visible || hasTitle
    }

    /** Sets if the content of this bar should be visible. */
    fun setContentShown(isVisible: Boolean, animate: Boolean) {
        // Calling this with an unchanged value does nothing.
        if (visible != isVisible) {
            visible = isVisible
            val animationType = if (isVisible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
            val animation = AnimationBuilder(closeButton, animationType)
            animation.setAnimType(animationFor(animate))
            animation.start()
            updateHeight(animate)
        }
    }

    /** Sets the title to display. */
    fun setTitle(title: String?, animate: Boolean) {
        val hasTitle = title != null
        // A null title counts as no title. Only a switch between having and not having a title
        // changes the height.
        if (this.hasTitle != hasTitle) {
            titleView.text = title
            this.hasTitle = hasTitle
            val animationType = if (hasTitle) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
            val titleAnimation = AnimationBuilder(titleView, animationType)
            titleAnimation.setAnimType(animationFor(animate))
            titleAnimation.start()
            updateHeight(animate)
        } else if (hasTitle && lastTitle != title) {
            ViewUtils.setTextWithFade(titleView, title!!)
        }
        lastTitle = title
    }

    /** Updates this bar's height. */
    private fun updateHeight(animate: Boolean) {
        // The bar expands when either the close button or the title is shown, and collapses only
        // when both are hidden.
        val shouldExpand = isContentShown()
        if (isContentShown() != expanded) {
            val animationType =
                if (shouldExpand) AnimationType.EXPAND_HEIGHT else AnimationType.COLLAPSE_HEIGHT
            if (animate) {
                AnimationBuilder(root, animationType).start()
            } else {
                // Without animation the bar's visibility is set directly, and expanded still
                // tracks the new state.
                root.visibility = if (shouldExpand) View.VISIBLE else View.GONE
            }
            expanded = isContentShown()
        }
    }

    /** What to do by default when the user push the close button. */
    private object DefaultCloseAction : () -> Unit {
        override fun invoke() {
            AppController.getApiClient().getToolboxManager().setToolbox(ToolboxMode.NO_TOOLBOX)
        }
    }
}
