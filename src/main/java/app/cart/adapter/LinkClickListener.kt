/*
 * Click listener that passes an item's link to the footer-button callback of each listener on the
 * owning CategoryChildAdapter. The link must be non-null, or `!!` throws.
 */
package app.cart.adapter

import android.view.View

internal class LinkClickListener(
  private val viewHolder: CategoryChildAdapter.CategoryChildItem,
  private val item: CategoryChildAdapter.ItemContent
) : View.OnClickListener {

  override fun onClick(view: View) {
    viewHolder.categoryChildAdapter
        .listeners
        .forEach { listener ->
          listener.onFooterButtonClick(item.link!!)
        }
  }
}
