/*
 * A navigation screen that receives furniture moves and shows its list in a given opening mode.
 */
package app.controller

import app.listener.FurnitureMoveListener
import com.talrerel.osmose.android.activities.fragments.BaseFragment

interface ListScreen : NavigationScreen, FurnitureMoveListener {
    /** Show a list. */
    fun showFragment(mode: BaseFragment.OpeningMode?)
}
