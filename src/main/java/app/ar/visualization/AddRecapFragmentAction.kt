/*
 * Adds the recap fragment, built for the project recap placement, into the recap container under a
 * fixed tag; invoke only adds to the transaction, so the caller must still commit it.
 */
package app.ar.visualization

import androidx.fragment.app.FragmentTransaction
import app.controller.NavigationScreen.ScreenPlacement
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.jcbordelet.R

/** Instantiates and display the project summary screen, from the R.id.fragment_project_menu_recap. */
internal object AddRecapFragmentAction : (FragmentTransaction) -> Unit {
    override fun invoke(ft: FragmentTransaction) {
        ft.add(
            R.id.fragment_project_menu_recap,
            ToolRecap.newInstance(ScreenPlacement.RECAP_PROJECT),
            "tooladdtocart_fragment_tag"
        )
    }
}
