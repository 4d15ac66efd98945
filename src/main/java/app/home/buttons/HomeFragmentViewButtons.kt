/*
 * Tracks which of two expandable navigation panels is open and animates the panels, their buttons'
 * arrows and a dim overlay. Views are looked up lazily on first access. onCreate2 restores the
 * state from a saved bundle. collapse closes whichever panel the state names, fades out the dim
 * and resets the state. The expand methods only animate and leave the state and the dim to the
 * caller.
 */
package app.home.buttons

import android.os.Bundle
import android.view.View
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.showcase.BaseContent
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton

/**
 * Handles Primary and Secondary Navigation Buttons.
 */
class HomeFragmentViewButtons(
    root: View
) : BaseContent(root) {
    val dimView: View by lazy { findView<View>(R.id.fragment_home_dim) }
    /**
     * The cast throws if the primary button's parent is not a View.
     */
    val primaryButtonParent: View by lazy { primaryButton.parent as View }
    val primaryContainer: View by lazy { findView<View>(R.id.fragment_home_primary_container) }
    val primaryButton: TalrerelButton by lazy {
        findView<TalrerelButton>(R.id.fragment_home_primary_button)
    }
    val secondaryContainer: View by lazy { findView<View>(R.id.fragment_home_secondary_container) }
    val secondaryButton: TalrerelButton by lazy {
        findView<TalrerelButton>(R.id.fragment_home_secondary_button)
    }
    /**
     * Records which panel is open. Only collapse resets it, so whoever expands a panel must set
     * it.
     */
    var state = HomeFragmentState.DEFAULT_STATE
    override fun onCreate2(savedInstanceState: Bundle?) {
        // A non-null bundle must hold the state under this key, or the cast of the missing value
        // to the non-null type fails.
        state = if (savedInstanceState != null) {
            savedInstanceState.getSerializable("HOME_FRAGMENT_NAVIGATION_STATE_TAG") as HomeFragmentState
        } else {
            HomeFragmentState.DEFAULT_STATE
        }
    }

    /**
     * Reads 0 until the buttons have been laid out.
     */
    val maxButtonHeight: Int
        get() = Math.max(primaryButton.height, secondaryButton.height)

    /**
     * Returns true when an open panel was closed and false when nothing was open. The dim always
     * fades with ANIMATE, whatever animType says.
     */
    fun collapse(animType: AnimationMode): Boolean {
        return when (state) {
            HomeFragmentState.DISPLAY_PRIMARY -> {
                collapsePrimary(animType)
                setDimVisible(false, AnimationMode.ANIMATE)
                state = HomeFragmentState.DEFAULT_STATE
                true
            }
            HomeFragmentState.DISPLAY_SECONDARY -> {
                collapseSecondary(animType)
                setDimVisible(false, AnimationMode.ANIMATE)
                state = HomeFragmentState.DEFAULT_STATE
                true
            }
            HomeFragmentState.DEFAULT_STATE -> false
        }
    }

    fun collapsePrimary(animType: AnimationMode) {
        AnimationBuilder(primaryContainer, AnimationType.TO_THE_BOTTOM)
            .apply { setAnimType(animType) }
            .start()
        // The primary arrow sits in the right drawable slot, and the secondary button uses the
        // left slot.
        primaryButton.setCompoundDrawableResources(0, 0, R.drawable.ic_action_arrow_top, 0)
    }

    fun collapseSecondary(animType: AnimationMode) {
        AnimationBuilder(secondaryContainer, AnimationType.TO_THE_BOTTOM)
            .apply { setAnimType(animType) }
            .start()
        secondaryButton.setCompoundDrawableResources(R.drawable.ic_action_arrow_top, 0, 0, 0)
    }

    /**
     * Fades the dim overlay in or out with the given animation mode.
     */
    fun setDimVisible(visible: Boolean, animType: AnimationMode) {
        if (visible) {
            AnimationBuilder(dimView, AnimationType.ALPHA_IN).apply { setAnimType(animType) }.start()
        } else {
            AnimationBuilder(dimView, AnimationType.ALPHA_OUT).apply { setAnimType(animType) }.start()
        }
    }

    /**
     * Set primary buttons visible.
     */
    fun expandPrimary(animType: AnimationMode) {
        // expand primary container
        AnimationBuilder(primaryContainer, AnimationType.FROM_SIDE_VERTICAL)
            .apply { setAnimType(animType) }
            .start()
        // set primary buttons arrow down
        primaryButton
            .setCompoundDrawableResources(0, 0, R.drawable.ic_action_arrow_bottom, 0)
    }

    /**
     * Set secondary buttons visible.
     */
    fun expandSecondary(animType: AnimationMode) {
        // expand secondary container
        AnimationBuilder(secondaryContainer, AnimationType.FROM_SIDE_VERTICAL)
            .apply { setAnimType(animType) }
            .start()

        // Points the arrow down in the left slot, mirroring the primary button's right slot.
        secondaryButton
            .setCompoundDrawableResources(R.drawable.ic_action_arrow_bottom, 0, 0, 0)
    }

    /**
     * As an enum it is Serializable, which lets onCreate2 read it back from the saved bundle.
     */
    enum class HomeFragmentState {
        DEFAULT_STATE,
        DISPLAY_PRIMARY,
        DISPLAY_SECONDARY
    }
}
