/*
 * Sets up one recap action button on the recap view holder. For the chosen action, the when picks
 * which of the holder's two buttons to use, plus its label, click handler and style. Every branch
 * then makes that button visible, sets the label, wraps the handler in ClickListenerAdapter and
 * stores the button in actionButtons under its action. Several actions share a slot: binding
 * ADD_TO_CART and then OPEN_LINK leaves the second button showing the seller list label and
 * listener, while both map keys point to that same view.
 */
package app.ar.visualization

import android.view.View
import app.catalog.actions.ButtonLabels
import app.catalog.actions.DirectSenderPolicy
import app.catalog.actions.ViewUtils
import app.showcase.ButtonStyleable
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap.RecapAction
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap.RecapViewHolder
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import unnamed.SendButtonListener
import unnamed.ViewActionListener

internal class RecapButtonBinder(
    val recap: ToolRecap,
    private val button: RecapAction
) : (RecapViewHolder) -> Unit {
    override fun invoke(recapViewHolder: RecapViewHolder) {
        val text: String
        val theme: ButtonStyleable.ButtonStyle
        val view: (View) -> Unit
        val btnView: TalrerelButton
        when (button) {
            RecapAction.ADD_TO_CART -> {
                text = recap.getString(R.string.add_to_cart)
                btnView = recapViewHolder.secondButton
                view = SendButtonListener.addToCartAction
                theme = ButtonStyleable.ButtonStyle.THEMABLE_NEUTRAL
            }
            // Cart display is the first-button action in inverse opaque style; the others use
            // neutral style.
            RecapAction.OPEN_CART -> {
                text = recap.getString(R.string.display_cart)
                btnView = recapViewHolder.firstButton
                // ViewActionListener gets index 0 here and 1 for the seller link, plus this
                // binder.
                view = ViewActionListener(0, this)
                theme = ButtonStyleable.ButtonStyle.OPAQUE_INVERSE
            }
            RecapAction.OPEN_LINK -> {
                text = recap.getString(R.string.seller_list)
                btnView = recapViewHolder.secondButton
                view = ViewActionListener(1, this)
                theme = ButtonStyleable.ButtonStyle.THEMABLE_NEUTRAL
            }
            // The label follows the resolved sender mode; the !! throws if no mode resolves for
            // this context.
            RecapAction.DIRECT_SEND_MAIN -> {
                btnView = recapViewHolder.firstButton
                text = ButtonLabels.getLabel(
                    recapViewHolder.context,
                    DirectSenderPolicy.resolveSenderMode(recapViewHolder.context)!!,
                    ButtonLabels.LabelKey.SEND
                )
                view = SendButtonListener.directSendMainAction
                theme = ButtonStyleable.ButtonStyle.THEMABLE_NEUTRAL
            }
            // Like the main send, but the label uses the mail sender mode and the button goes in
            // the second slot.
            RecapAction.DIRECT_SEND_SECONDARY -> {
                btnView = recapViewHolder.secondButton
                text = ButtonLabels.getLabel(
                    recapViewHolder.context,
                    DirectSenderPolicy.resolveMailSenderMode(recapViewHolder.context)!!,
                    ButtonLabels.LabelKey.SEND
                )
                view = SendButtonListener.directSendSecondaryAction
                theme = ButtonStyleable.ButtonStyle.THEMABLE_NEUTRAL
            }
        }
        ViewUtils.setButtonStyle(btnView, theme, ButtonStyleable.ButtonShape.DEFAULT_SHAPE)
        btnView.visibility = View.VISIBLE
        btnView.text = text
        btnView.setOnClickListener(ClickListenerAdapter(view))
        // Keyed by action, so binding the same action again replaces its entry.
        recapViewHolder.actionButtons[button] = btnView
    }
}
