/*
 * Click listener whose kind picks the action: kinds 0 and 1 both call abort on the owner, and any
 * other kind throws NullPointerException.
 */
package app.splashscreen.access

import android.view.View

class DelegatingClickListener(private val kind: Int, private val owner: Any) : View.OnClickListener {

  override fun onClick(view: View) {
    when(kind) {
      0 -> (owner as SplashscreenCatalogAccess).abort()
      1 -> (owner as SplashscreenCatalogAccess).abort()
      else -> throw NullPointerException()
    }
  }
}
