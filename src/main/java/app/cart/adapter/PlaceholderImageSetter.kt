/*
 * Function object for CategoryAdapter cells that shows the no-photo drawable. The background color
 * comes from the adapter's cell style and is resolved through ResourceHelper with the view's own
 * context.
 */
package app.cart.adapter

import app.catalog.actions.ResourceHelper
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.adapters.CategoryAdapter
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * Display a placeholder photo, over the cell background color when asked to.
 */
internal class PlaceholderImageSetter(
  private val adapter: CategoryAdapter,
  private val showBackground: Boolean
) : (TalrerelImageView) -> Unit {
  override fun invoke(source: TalrerelImageView) {
    // When showBackground is false, the view's current background is left unchanged.
    if (showBackground) {
      source.setBackgroundColor(
        ResourceHelper.getColorCompat(source.context, adapter.cellStyle.backgroundColor)
      )
    }
    source.setImageResource(R.drawable.placeholder_no_photo)
  }
}
