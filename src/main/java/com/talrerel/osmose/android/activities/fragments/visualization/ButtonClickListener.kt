package com.talrerel.osmose.android.activities.fragments.visualization

import android.view.View
import app.ar.visualization.HelpStepHandler
import app.catalog.actions.ExternalLinkOpener
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Click listener of the configurator's corner buttons: close (0), help (1), settings (2) and
 * chat (3).
 */
class ButtonClickListener(
    val buttonIndex: Int,
    val fragment: VisualizationMainFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (buttonIndex) {
            0 -> fragment.goBack()
            // The first help page, as the toolbar's help item shows it.
            1 -> fragment.withView(HelpStepHandler(fragment, null))
            2 -> fragment.openSettings()
            // The button is only visible when the flavour has a chat URL.
            3 -> {
                val activity = fragment.requireActivity()
                ExternalLinkOpener.openUrl(activity, getFlavorString(activity, R.string.chat_url))
            }
            else -> throw IllegalArgumentException("Unsupported button index : $buttonIndex")
        }
    }
}
