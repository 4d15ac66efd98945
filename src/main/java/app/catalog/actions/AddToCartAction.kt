/*
 * An RxJava Action that, when run, shows a snackbar on the main view confirming the cart addition,
 * with a button that opens the cart screen.
 */
package app.catalog.actions

import android.app.Activity
import app.configurator3.getFlavorString
import app.configurator3.showActionSnackbar
import app.main.MainView
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.jcbordelet.R

class AddToCartAction(private val baseController: MainView,
                            private val activity: Activity): io.reactivex.rxjava3.functions.Action {

    override fun run() {
        // The cart intent is built only when the snackbar button is tapped.
        baseController.showActionSnackbar(getFlavorString(activity, R.string.sentence_add_cart_success), action = getFlavorString(activity, R.string.display_cart), onClick = { activity.startActivity(CartActivity.createIntent(activity)) })
    }
}
