/*
 * Shows the user's bookmarked furniture in a grid, either inside the navigation drawer or as a
 * full activity screen, depending on the opening mode. onCreate builds the adapter and registers
 * the fragment as its item listener. onAttach resolves the matching ListScreen tab from the
 * controller. onCreateView wires the recycler, empty view and catalog button. setFilters loads the
 * bookmarked ids, turns them into furniture and hands the results, on the main thread, to three
 * callbacks that share one list; toggling a bookmark asks the controller to refresh the BOOKMARKS
 * section.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.data.cached.DataLayerManager
import app.core.common.data.database.AppDatabaseHolder
import app.cache.capture.BookmarkTable
import app.cache.capture.StorageDatabase
import app.controller2.AppImplementation
import app.platform.shop.core.domain.errors.showError
import app.configurator2.ProjectLoader
import app.common.ScalePolicy
import app.catalog.actions.BookmarksHelper
import app.catalog.actions.ConfigurationCleanLoader
import app.catalog.actions.ErrorCallbackForwarder
import app.catalog.actions.ParametricConfigurationOpener
import app.showcase.BaseContent
import app.adapter.RecyclerBuilder
import app.cart.adapter.CategoryChildAdapter
import d.a.a.a.b.o2.listitem.SortableItem
import app.ralralix.actions.BookmarkOpenClickListener
import app.ralralix.actions.BookmarkSaveTask
import app.ralralix.actions.ErrorDisplayConsumer
import app.ralralix.actions.FurnitureListCollector
import app.drawer.RefreshHelper
import app.drawer.BaseActivity.ToolbarBehavior
import app.controller.ListScreen
import app.controller.NavigationScreen
import app.configurator3.getFlavorString

import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import androidx.recyclerview.widget.GridLayoutManager
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class BookmarksFragment : BaseFragment<BookmarksFragment.ViewHolder>(), CategoryChildAdapter.CategoryChildListener {
  var adapter: CategoryChildAdapter? = null
  var bookmarksScreen: ListScreen? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // controller must already be set here or the !! throws; adding the fragment to listeners is
    // what routes item events to the CategoryChildListener methods below.
    adapter = CategoryChildAdapter(this, controller!!, null, ScalePolicy.FIT_CENTER, false)
      .apply {
        listeners.add(this@BookmarksFragment)
      }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // The placement follows openingMode, so drawer and activity use separate tabs; the cast throws
    // if the tab is not a ListScreen.
    bookmarksScreen = controller!!.getTab(
        if (openingMode == BaseFragment.OpeningMode.DRAWER) NavigationScreen.ScreenPlacement.BOOKMARKS_IN_DRAWER
        else NavigationScreen.ScreenPlacement.BOOKMARKS_IN_ACTIVITY
    ) as ListScreen

    if (bookmarksScreen == null) {
      throw ClassCastException("${requireActivity().localClassName} must implement BookmarksController")
    }

    // Showing only when not visible means a repeated attach while the screen is already on display
    // does nothing.
    if (!bookmarksScreen!!.isVisible()) {
      bookmarksScreen!!.showFragment(openingMode)
    }
  }

  override fun onDetach() {
    // Cleared before super so callbacks after detach fail fast on bookmarksScreen instead of acting on
    // a stale screen.
    bookmarksScreen = null
    super.onDetach()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val v = inflater.inflate(R.layout.fragment_bookmarks_normal, container, false)

    setupViewHolder(v, savedInstanceState)

    // The drawer uses its own column count from resources, separate from the full-screen count.
    val columns =
        resources.getInteger(if (openingMode == BaseFragment.OpeningMode.DRAWER) R.integer.bookmarks_recyclers_indrawer_columns else R.integer.bookmarks_recyclers_columns)

    withView {
      browseCatalogButton.text = context.getFlavorString(R.string.catalog)

      browseCatalogButton.setOnClickListener(
          BookmarkOpenClickListener(this@BookmarksFragment, this)
      )

      // The same pixel value is used as the gap between items and as the recycler's padding below,
      // so outer edges match inner gaps.
      val spacing =
          resources.getDimensionPixelOffset(if (TalrerelApplication.newUiEnabled) R.dimen.categorychild_recyclers_itemsmargin_new_ui else R.dimen.categorychild_recyclers_itemsmargin)

      addRecyclerBuilder(
          RecyclerBuilder()
              .setRecyclerView(recycler)
              .setAdapter(adapter!!)
              .setLayoutManager(GridLayoutManager(recycler.context, 1, 1, false))
              .setSpanCount(columns)
              .addSpacing(spacing)
              .also { _ ->
                recycler.setPadding(spacing, spacing, spacing, spacing)
                // Tells RecyclerView that adapter content changes do not alter its own size.
                recycler.setHasFixedSize(true)
              }
              .setEmptyView(emptyView)
      )

      // Only the drawer variant sets its own title and a back button on the toolbar.
      if (openingMode == BaseFragment.OpeningMode.DRAWER) {
        setToolbarTitle(getString(R.string.favorite))
        setTopBarBehavior(ToolbarBehavior.BACK)
      }
    }

    return v
  }

  override fun setFilters(vararg filters: AppImplementation.MenuSection) {
    // Skips reloading unless RefreshHelper reports that the given filters concern BOOKMARKS.
    if (!RefreshHelper.shouldRefresh(AppImplementation.MenuSection.BOOKMARKS, false, *filters)) {
      return
    }

    val bookmarkIds = (AppDatabaseHolder.instance!!
        .captureStore
        .get(StorageDatabase.StorageType.BOOKMARKS) as BookmarkTable)
        .observeBookmarks()

    // toList emits once the bookmark stream completes, so every id arrives as one list and
    // produces a single furnituresByIds lookup; delayErrors is false and concurrency and prefetch
    // use the default buffer size.
    val furnitures = bookmarkIds.toList().toFlowable()
        .flatMap({ ids: List<Long> -> DataLayerManager.instance!!.furnitures.furnituresByIds(ids) }, false, Flowable.bufferSize(), Flowable.bufferSize())

    // Shared by the subscription callbacks below
    val loaded = ArrayList<SortableItem<*, *>>()

    // The subscription is registered under the DATA key.
    viewHelper.replaceWith(SubscriptionKey.DATA) {
      // Moving to the main thread lets the next, error and complete callbacks touch views; all
      // three receive the same loaded list.
      furnitures.observeOn(AndroidSchedulers.mainThread())
        .subscribe(FurnitureListCollector(this, loaded), ErrorDisplayConsumer(this, loaded), BookmarkSaveTask(this, loaded))
    }
  }

  // region implements CategoryChildListener
  override fun onFurnitureSelected(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {
    val activity = requireActivity()
    // Errors are reported through the controller together with the furniture that triggered them.
    val onError: (Throwable) -> Unit = { controller!!.showError(it, furniture) }

    // Reads the saved configuration for this furniture and opens it for VISUALIZE; both loading
    // and opening failures end in onError.
    ProjectLoader.readConfiguration(
        furniture.id(),
        null,
        viewHelper,
        ParametricConfigurationOpener(
            activity,
            CatalogItem.CatalogItemAction.VISUALIZE,
            ConfigurationCleanLoader(viewHelper, onError),
            null
        ),
        ErrorCallbackForwarder(onError)
    )
  }

  /**
   * Touches and capture clicks need no action in this list.
   */
  override fun onFurnitureTouched(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) = Unit
  override fun onCaptureClick(item: CategoryChildAdapter.CategoryChildItem, serverCapture: ServerCapture) = Unit

  override fun onBookmarkClick(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {
    // The toggle result is ignored; either way the controller is asked to refresh BOOKMARKS, which
    // passes the check in setFilters and reloads the grid.
    BookmarksHelper.toggleBookmark(
        furniture,
        viewHelper,
        { _: Boolean -> controller!!.setFilters(AppImplementation.MenuSection.BOOKMARKS) },
        { controller!!.showError(it, furniture) }
    )
  }

  override fun onFurnitureChecked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int): Boolean {
    bookmarksScreen!!.onFurnitureMoved(furniture, position)
    // Returning false leaves the item unchecked; the check only forwards the move to bookmarksScreen.
    return false
  }

  /**
   * Footer buttons are ignored in this list.
   */
  override fun onFooterButtonClick(urlToOpen: String) = Unit
  // endregion

  override fun createViewHolder(root: View): ViewHolder = ViewHolder(root)

  class ViewHolder(root: View) : BaseContent(root) {
    // Views are looked up on first access, so they must not be read before the root layout is
    // inflated.
    val recycler: RecyclerView by lazy { findView<RecyclerView>(R.id.fragment_bookmarks_recycler) }
    val emptyView: View by lazy { findView<View>(android.R.id.empty) }
    // The button is searched inside emptyView, so it belongs to the empty state.
    val browseCatalogButton: TalrerelButton by lazy { emptyView.findViewById<TalrerelButton>(R.id.fragment_bookmarks_empty_button) }

    override fun onCreate2(savedInstanceState: Bundle?) {}
  }

  /**
   * Key for the single data subscription kept by viewHelper.
   */
  enum class SubscriptionKey {
    DATA,
  }

  companion object {
    @JvmStatic
    fun newInstance(openingMode: BaseFragment.OpeningMode): BookmarksFragment {
      return BookmarksFragment().apply {
        arguments = Bundle().apply {
          BaseFragment.putOpeningArgs(this, openingMode, null)
        }
      }
    }
  }
}
