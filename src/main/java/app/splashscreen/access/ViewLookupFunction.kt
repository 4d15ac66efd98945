/*
 * Finds a view on a SplashscreenCatalogAccess owner: kind 0 returns
 * splashscreen_catalog_accesses_container, kind 1 returns splashscreen_catalog_accesses_empty, and
 * any other kind throws NullPointerException.
 */
package app.splashscreen.access

import android.view.View
import com.talrerel.osmose.android.jcbordelet.R

class ViewLookupFunction(private val kind: Int, private val owner: Any) : () -> View? {

  override fun invoke(): View? {
    when(kind) {
      0 -> return (owner as SplashscreenCatalogAccess).findViewById(R.id.splashscreen_catalog_accesses_container)
      1 -> return (owner as SplashscreenCatalogAccess).findViewById(R.id.splashscreen_catalog_accesses_empty)
      else -> throw NullPointerException()
    }
  }
}
