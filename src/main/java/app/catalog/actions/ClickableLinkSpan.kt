/*
 * Clickable text span that, when tapped, asks EmailIntentHelper to compose an email with the
 * stored link as recipient, passing the flavor's app name string.
 */
package app.catalog.actions

import android.text.style.ClickableSpan
import android.view.View
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R

class ClickableLinkSpan(
    private val link: String
) : ClickableSpan() {
    override fun onClick(view: View) {
        view.context.apply {
            EmailIntentHelper.sendEmail(
                this,
                getFlavorString(R.string.app_name),
                recipient = link
            )
        }
    }
}
