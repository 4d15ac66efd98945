/*
 * Callback for a CategoryChildAdapter cell image. When it has a URL, it loads it through that
 * adapter's request manager with the shared options and style for the adapter's photo style;
 * otherwise it shows a placeholder.
 */
package app.cart.adapter

import app.configurator3.applyPhotoStyle
import app.common.function.Callback
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * Callback that loads photoUrl into the view. The view must be an TalrerelImageView, or the cast
 * throws.
 */
internal class ItemPhotoLoader<T>(
  private val viewHolder: CategoryChildAdapter.CategoryChildItem,
  private val photoUrl: String?
) : Callback<T> {
  override fun call(view: T) {
    val imageView = view as TalrerelImageView
    // With no URL, no request is made and the view gets the static no-photo drawable directly.
    if (photoUrl != null) {
      imageView.set(
        viewHolder.categoryChildAdapter
            .getRequestManager(imageView.context)
            .load(photoUrl)
            .apply(CategoryChildAdapter.PHOTO_OPTIONS[viewHolder.categoryChildAdapter.photoStyle]!!)
            .applyPhotoStyle(
              imageView,
              viewHolder.categoryChildAdapter.photoStyle
            )
      )
    } else {
      imageView.setImageResource(R.drawable.placeholder_no_photo)
    }
  }
}
