package app.cart.controller

import android.os.Bundle
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import app.controller.NavigationScreen
import app.drawer.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Base for the screens bound to a [BaseActivity].
 *
 */
abstract class ActivityFragmentBase(
    val instanceKey: NavigationScreen.ScreenPlacement
) : NavigationScreen {

    /**
     * The attached [BaseActivity], null while unbound.
     *
     */
    var activity: BaseActivity? = null

    /**
     * Determines whether the screen was initialized or not.
     *
     */
    open var ready = false

    /**
     * Opening mode, kept in the saved instance state.
     *
     */
    var openingMode = BaseFragment.OpeningMode.NORMAL

    /**
     * Prefixes keys with the placement, so screens that share a Bundle do not overwrite each
     * other.
     */
    fun keyFor(tag: String) = instanceKey.toString() + tag

    override fun onDestroyView() = Unit

    /**
     * @return true when the screen is ready to work.
     */
    override fun isReady(): Boolean = ready

    /**
     * Visible while the screen is ready; a screen with its own rule overrides this.
     */
    override fun isVisible(): Boolean = ready

    /**
     * Saves the opening mode and the ready flag under keys built from the placement.
     */
    override fun saveState(outState: Bundle) {
        outState.putSerializable(
            keyFor(
                "FRAGMENT_OPENING_MODE"
            ), openingMode
        )
        outState.putBoolean(
            keyFor("FRAGMENT_READYNESS"), isReady()
        )
    }

    override fun bind2(activity: BaseActivity) {
        this.activity = activity
    }

    /**
     * Restores only the keys that are present, so a missing key keeps the current value.
     */
    override fun restoreState(bundle: Bundle?) {
        bundle?.let {
            if (it.containsKey(keyFor("FRAGMENT_OPENING_MODE"))) {
                openingMode = it.getSerializable(
                    keyFor("FRAGMENT_OPENING_MODE")
                ) as BaseFragment.OpeningMode
            }
            if (it.containsKey(keyFor("FRAGMENT_READYNESS"))) {
                ready = it.getBoolean(keyFor("FRAGMENT_READYNESS"))
            }
        }
    }

    /**
     * Marks the screen as not ready and drops the activity reference.
     */
    override fun unbind() {
        // Cleared first, so ready checks fail before the activity becomes null.
        ready = false
        activity = null
    }

    override fun onResume() = Unit

    override fun onStart() = Unit

    override fun onPause() = Unit

    fun getBoolean(
        @BoolRes index: Int
    ): Boolean = activity!!.resources.getBoolean(index)

    /**
     * Reads the bottom menu flag once and caches it on the activity.
     */
    fun isBottomNavigation(): Boolean =
        activity!!.apply {
            // The flag is cached on the activity, so every screen on that activity sees the same
            // value.
            if (hasPendingFlag == null) {
                hasPendingFlag = resources.getBoolean(
                    R.bool.configurator_menu_bottom_ui
                )
            }
        }.hasPendingFlag!!

    fun getStringArray(
        @ArrayRes index: Int
    ): Array<String> = activity!!.resources.getStringArray(index)
}
