/*
 * Shows the terms-of-use dialog only when the flavour defines a non-blank company name, and
 * returns whether a dialog is showing. An existing dialog found by tag is reused instead of adding
 * a second one. In both cases the caller's listener replaces its onConfirm, so the most recent
 * caller receives the confirmation.
 */
package app.catalog.actions

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.configurator3.getFlavorString
import app.quote.sender.TermsOfUseDialog
import com.talrerel.osmose.android.jcbordelet.R

object TermsOfUseDialogs {

    @JvmStatic
    fun showTermsOfUseDialog(
        context: Context,
        fragmentManager: FragmentManager,
        clickListener: (DialogInterface, Int) -> Unit,
        forceEnable: Boolean,
    ): Boolean {
        val companyName = getFlavorString(context, R.string.terms_of_use_company_name)
        if (companyName.isNotBlank()) {
            val tag = "TermsOfUseDialog"
            var dialog = fragmentManager.findFragmentByTag(tag) as TermsOfUseDialog?
            if (dialog == null) {
                val title = getFlavorString(context, R.string.cgu)
                val positiveText = getFlavorString(
                    context,
                    if (forceEnable) R.string.accept else R.string.close,
                )
                // With forceEnable the user gets accept and refuse buttons. Otherwise there is a
                // single close button, and the cancel button is switched off because no negative
                // text is given.
                val negativeText = if (forceEnable) {
                    getFlavorString(context, R.string.refuse)
                } else {
                    null
                }
                dialog = TermsOfUseDialog().also { newDialog ->
                    newDialog.setArguments(
                        Bundle().apply {
                            putBoolean("DestructiveModeKey", false)
                            putString("TitleKey", title)
                            putString("PositiveTextKey", positiveText)
                            if (negativeText != null) {
                                putString("NegativeTextKey", negativeText)
                            } else {
                                putBoolean("CancelButtonKey", false)
                            }
                            putBoolean("ForceEnable", forceEnable)
                        },
                    )
                    newDialog.show(fragmentManager, tag)
                }
            }
            // This is assigned after show() and also when a dialog is reused, so a dialog found by
            // tag gets the current listener.
            dialog!!.onConfirm = clickListener
            return true
        } else {
            return false
        }
    }
}
