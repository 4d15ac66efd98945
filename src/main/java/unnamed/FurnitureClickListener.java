/*
 * Click handler for one item of a CategoryChildAdapter, built with the item's position, the item
 * view holder as target, and its Furniture. The bookmark path loops over the adapter's listeners,
 * while the selection path calls notifyItemSelected once. Both pass the same index unchanged.
 */
package unnamed;

import android.view.View;

import app.cart.adapter.CategoryChildAdapter;

import com.talrerel.osmose.core.model.objects.server.Furniture;

/**
 * Mode 0 (the bookmark button) tells every listener about a bookmark click; mode 1 reports a selection to the owner.
 */
public final class FurnitureClickListener implements View.OnClickListener {
  public final int mode;
  /**
   * Position handed unchanged to every callback; it is fixed when the listener is created, not
   * read from the view at click time.
   */
  public final int index;
  public final Object target;
  public final Object furniture;

  public FurnitureClickListener(int mode, int index, Object target, Object furniture) {
    this.mode = mode;
    this.index = index;
    this.target = target;
    this.furniture = furniture;
  }

  @Override
  public final void onClick(View view) {
    int mode = this.mode;
    if (mode != 0) {
      if (mode == 1) {
        ((CategoryChildAdapter.CategoryChildItem)this.target).getCategoryChildAdapter().notifyItemSelected((CategoryChildAdapter.CategoryChildItem)this.target, ((Furniture)this.furniture), this.index);
        return;
      }

      throw null;
    }

    CategoryChildAdapter.CategoryChildItem item = (CategoryChildAdapter.CategoryChildItem) this.target;
    Furniture furniture = (Furniture) this.furniture;
    // Rooms are not passed on to the listeners
    if (!furniture.isRoom()) {
      // Each listener is called in the order getListeners() returns them.
      for (CategoryChildAdapter.CategoryChildListener listener : item.getCategoryChildAdapter().getListeners()) {
        listener.onBookmarkClick(item, furniture, this.index);
      }
    }
  }
}
