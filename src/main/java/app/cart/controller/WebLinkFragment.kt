/*
 * Screen that opens a detected barcode URL in LinkActivity. linkState acts as a one-shot gate: the
 * first non-empty URL closes it and starts the activity with the URL as data and the internal
 * opening extra. Further detections are ignored until onResume or onDestroyView reopens the gate.
 * A null or empty URL leaves the gate open. init always resets the opening mode and marks the
 * screen ready.
 */
package app.cart.controller

import android.content.Intent
import android.net.Uri
import app.controller.InitializableScreen
import app.controller.NavigationScreen
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment

class WebLinkFragment(
    instanceKey: NavigationScreen.ScreenPlacement
) : ActivityFragmentBase(
    instanceKey
), InitializableScreen {

    private val linkState = InitializableScreen.InitialState()

    override fun init() {
        openingMode = BaseFragment.OpeningMode.NORMAL
        ready = true
    }

    override fun onDestroyView() {
        linkState.isEnabled = true
    }

    override fun onResume() {
        linkState.isEnabled = true
    }

    override fun onBarcodeDetected(url: String?) {
        if (linkState.isEnabled) {
            url?.let {
                if (it.isNotEmpty()) {
                    linkState.isEnabled = false
                    activity!!.run {
                        LinkActivity.sPickingLink = false
                        startActivity(Intent(
                            this, LinkActivity::class.java
                        ).apply {
                            putExtra("LinkInternalOpeningKey", true)
                            data = Uri.parse(it)
                        })
                    }
                }
            }
        }
    }
}
