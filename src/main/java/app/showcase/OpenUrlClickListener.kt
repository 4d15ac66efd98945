/*
 * Opens the fixed URL via ExternalLinkOpener whenever the attached view is clicked.
 */
package app.showcase

import android.view.View
import app.catalog.actions.ExternalLinkOpener
import app.drawer.BaseActivity

class OpenUrlClickListener(val activity: BaseActivity, val url:String) : View.OnClickListener {
  override fun onClick(view: View) {
    ExternalLinkOpener.openUrl(activity, url)
  }
}
