/*
 * Callback that loads the photo of a CategoryChildItem's details into an image view. It uses the
 * owning CategoryChildAdapter's request manager, and that adapter's photo style picks both the
 * shared options and the applied style.
 */
package app.cart.adapter

import app.configurator3.applyPhotoStyle
import app.common.function.Callback
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * Loads the details photo into the view. The view must be an TalrerelImageView.
 */
internal class CatalogPhotoLoader<T>(
  private val viewHolder: CategoryChildAdapter.CategoryChildItem
) : Callback<T> {
  /**
   * Throws if the view is not a TalrerelImageView, or if details or its photo is null.
   */
  override fun call(view: T) {
    val imageView = view as TalrerelImageView
    imageView.set(
      viewHolder.categoryChildAdapter
          .getRequestManager(imageView.context)
          .load(viewHolder.details!!.photo!!)
          .apply(CategoryChildAdapter.PHOTO_OPTIONS[viewHolder.categoryChildAdapter.photoStyle]!!)
          .applyPhotoStyle(imageView, viewHolder.categoryChildAdapter.photoStyle)
    )
  }
}
