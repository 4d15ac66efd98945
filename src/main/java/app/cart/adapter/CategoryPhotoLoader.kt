/*
 * Function object that fills a CategoryAdapter cell image. It first clears the view's background,
 * then builds a request for url with the adapter's options for photoStyle. The finished request is
 * handed to the view, along with the rounding choice and the cell's background color.
 */
package app.cart.adapter

import android.graphics.drawable.PictureDrawable
import app.configurator3.applyPhotoStyle
import app.common.ScalePolicy
import app.catalog.actions.ViewUtils
import app.svg.SvgLoadListener
import com.talrerel.osmose.android.adapters.CategoryAdapter
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * Fetch & render a drawable from its [url] to display in a [CategoryAdapter] cell view.
 */
internal class CategoryPhotoLoader(
  private val adapter: CategoryAdapter,
  private val url: String,
  private val photoStyle: ScalePolicy,
  private val rounded: Boolean
) : (TalrerelImageView) -> Unit {
  override fun invoke(source: TalrerelImageView) {
    ViewUtils.removeBackground(source)
    var request = source.context.let { context ->
      if (url.endsWith("svg")) {
        adapter.getRequestManager(context)
            .`as`(PictureDrawable::class.java)
            .listener(SvgLoadListener())
      } else {
        adapter.getRequestManager(context)
            .asDrawable()
      }
    }
        .load(url)
        .apply(CategoryAdapter.getGlideOption(photoStyle)!!)
    // For unrounded cells, rounding is stripped from the view, and applyPhotoStyle receives true
    // together with the cell background color.
    if (!rounded) {
      ViewUtils.removeRounding(source)
    }
    source.set(
      request.applyPhotoStyle(
        source,
        photoStyle,
        !rounded,
        adapter.cellStyle.backgroundColor
      )
    )
  }
}
