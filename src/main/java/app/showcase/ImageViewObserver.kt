/*
 * Refreshes the image view's markers whenever the observed data set reports a change.
 */
package app.showcase

import android.database.DataSetObserver
import com.talrerel.osmose.android.util.views.InteractiveImageView

class ImageViewObserver(private val view: InteractiveImageView) : DataSetObserver() {
  override fun onChanged() {
    super.onChanged()
    view.updateMarkers()
  }
}
