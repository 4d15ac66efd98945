/*
 * Shows the terms-of-use dialog when clicked, but only if the owner is ready and its activity is
 * started; answering the dialog refreshes the owner's items.
 */
package app.cart.controller

import android.view.View
import android.content.DialogInterface
import app.catalog.actions.TermsOfUseDialogs.showTermsOfUseDialog

internal class ActivationClickListener(
  private val owner: SettingsController
) : View.OnClickListener {
  override fun onClick(view: View) {
    if (owner.ready && owner.activity!!.isStarted) {
      showTermsOfUseDialog(
        view.context,
        owner.activity!!.supportFragmentManager,
        { _: DialogInterface, _: Int -> owner.refreshItems() },
        false
      )
    }
  }
}
