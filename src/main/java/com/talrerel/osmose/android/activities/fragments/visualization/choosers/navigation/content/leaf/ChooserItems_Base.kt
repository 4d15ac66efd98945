/*
 * An abstract chooser screen that lists catalog items in a RecyclerView, either as a vertical grid
 * or as a single horizontal row. onCreate must run first: it builds the DorraRenAdapter from the
 * chooser controller's search-state configuration and wraps it in a multiple-selection action-mode
 * callback. configureRecycler then connects that adapter to a grid layout, optionally adds a
 * scroll arrow, and sets the adapter's style flags. prepareItems and setParts turn model items
 * into content items tagged with header items; setParts also rebuilds the selection and, while
 * scrollPending is set, scrolls to the first selected position. The controller is added as a
 * selection listener in configureRecycler and removed again in onDestroyView.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.jcbordelet.R
import androidx.recyclerview.widget.GridLayoutManager
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.configurator.SceneController
import app.dorraren.DorraRen
import app.common.ScalePolicy
import app.ui.dorraren.DorraRenAdapter
import app.controller.NavigationScreen
import app.navigation.content.ContentNavigationItem.DisplayMode
import app.adapter.BaseItemAdapter
import app.adapter.RecyclerBuilder
import app.adapter.SelectionActionModeCallback
import d.a.a.a.b.o2.listitem.SortableItem
import app.catalog.actions.ViewUtils
import app.catalog.actions.GetStateFunction
import app.catalog.actions.ScrollToPositionRunnable
import eu.davidea.flexibleadapter.items.IHeader

abstract class ChooserItems_Base(controllerInstanceKey: NavigationScreen.ScreenPlacement) :
  Chooser_Base(
    controllerInstanceKey
  ) {
  /**
   * Created in onCreate with MULTIPLE_SELECTION mode; setParts reads its mode and state to decide
   * how a new item list replaces the current selection.
   */
  var actionMode: SelectionActionModeCallback<SortableItem<DorraRenItem, *>>? =
    null
  override var adapter: DorraRenAdapter? = null
  /**
   * Set to true by configureRecycler and clearSelection, and cleared by setParts once it has
   * scrolled to a selected item or finds no data to wait for; it only matters when
   * autoScrollEnabled is true.
   */
  var scrollPending = false
  abstract fun createDescriptor(catalog: Catalog): ScalePolicy

  abstract val spanCount: Int
  abstract val isSectionsEnabled: Boolean
  abstract val isCategoriesEnabled: Boolean
  abstract val isSpringboardEnabled: Boolean
  /**
   * Read once, on first access, from a boolean resource, like the other lazy flags below.
   */
  private val autoScrollEnabled: Boolean by lazy {
    resources.getBoolean(R.bool.auto_scroll_to_selected_part)
  }
  /**
   * Decides the layout orientation, forces a span count of 1, and is passed to the adapter in
   * onCreate.
   */
  private val horizontal: Boolean by lazy {
    // Bottom menu UI with horizontal scroll if fullscreen is disabled.
    isBottomMenuUi && !fullscreenEnabled
  }
  private val fullscreenEnabled: Boolean by lazy {
    resources.getBoolean(R.bool.enable_part_chooser_fullscreen)
  }
  private val miniContentEnabled: Boolean by lazy {
    resources.getBoolean(R.bool.enable_part_chooser_mini_content)
  }
  val isHorizontal: Boolean
    get() = horizontal

  val isMiniContentEnabled: Boolean
    get() = miniContentEnabled

  /**
   * Marks every item as changed so each one rebinds, but only once the view is present.
   */
  override fun showLoader() {
    runWhenViewPresent {
      val adapter = this@ChooserItems_Base.adapter
      adapter?.notifyAllItemsChanged()
    }
  }

  override fun configureRecycler() {
    withView {
      val holder = this
      // Returns early when onCreate has not yet built the adapter, so nothing is wired.
      val adapter = this@ChooserItems_Base.adapter ?: return@withView
      val controller = chooserController
      if(controller != null) {
        // Paired with the removal in onDestroyView, so the controller is only notified while the
        // view exists.
        adapter.selectionListeners.add(controller)
      }
      // A horizontal list always uses one span; a vertical one uses the subclass value, for
      // example 3 columns.
      val spanCount = if (isHorizontal) 1 else spanCount
      val pxItemMargin = holder.resources.getDimensionPixelOffset(
        R.dimen.furniture_part_recyclers_item_margins
      )
      val recycler = holder.dataRecycler
      // Created with span 1; the builder applies the real span count through setSpanCount.
      val layoutManager = GridLayoutManager(
        recycler.context,
        1,
        if (!isHorizontal) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL,
        false
      )
      addRecyclerBuilder(
        RecyclerBuilder().apply {
          recyclerView = recycler
          this.adapter = adapter
          this.layoutManager = layoutManager
          setSpanCount(spanCount)
          setBigSpans(
            R.layout.item_part_chooser_header,
            R.layout.item_part_chooser_header_light,
            R.layout.item_part_chooser_empty
          )
          addSpacing(pxItemMargin)
          setEmptyView(holder.emptyView)
          setDataListener(this@ChooserItems_Base)
        }
      )
      // The scroll arrow is added only in a fullscreen vertical layout, so isHorizontal is always
      // false inside this block.
      if (fullscreenEnabled && !isHorizontal) {
        val scrollArrowView = layoutInflater.inflate(
          R.layout.fragment_part_chooser_content_scroll_arrow,
          holder.root as ViewGroup,
          false
        )
        val lp = RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // 4 dp converted to pixels, for example 8 px at a density of 2.
        val marginPx = TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP,
          4f,
          holder.context.resources.displayMetrics
        ).toInt()
        // The bottom margin adds backButtonSizeLazy on top of the dip margin.
        lp.setMargins(
          marginPx, marginPx, marginPx, marginPx +
            backButtonSizeLazy
        )
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lp.addRule(RelativeLayout.ALIGN_PARENT_END)
        // Starts hidden; the layout and scroll listeners below show it only while the list can
        // still scroll down.
        scrollArrowView.visibility = View.GONE
        holder.refreshPending = false
        (holder.root as ViewGroup).addView(scrollArrowView, lp)
        activity?.let { activity ->
          val screenSize = Point()
          val windowManager = activity.windowManager
          // On API 30 and above the size comes from currentWindowMetrics, and on older versions
          // from defaultDisplay.getSize.
          if (Build.VERSION.SDK_INT >= 30) {
            val windowMetrics = windowManager.currentWindowMetrics
            val bounds = windowMetrics.bounds
            screenSize.x = bounds.width()
            screenSize.y = bounds.height()
          } else {
            activity.windowManager.defaultDisplay.getSize(screenSize)
          }
          // One tap scrolls two thirds of the screen height; for example, 1920 / 1.5 = 1280 px. In
          // this branch the height is always the value used.
          val scrollBy = ((if (isHorizontal) screenSize.x else screenSize.y) / 1.5).toInt()
          scrollArrowView.setOnClickListener {
            holder.dataRecycler.smoothScrollBy(0, scrollBy)
          }
        }
        holder.placeholderView = scrollArrowView
        // Re-checks after each layout so the arrow follows data changes that happen without any
        // scrolling.
        holder.dataRecycler.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
          runWhenViewPresent {
            placeholderView?.visibility =
              if (dataRecycler.canScrollVertically(1)) View.VISIBLE else View.GONE
          }
        }
        holder.dataRecycler.addOnScrollListener(
          // Use a listener to show/hide the scroll buttons.
          object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
              runWhenViewPresent {
                placeholderView?.visibility =
                  if (dataRecycler.canScrollVertically(1)) View.VISIBLE else View.GONE
              }
            }
          }
        )
      }
      // Setup adapter
      adapter.setStickyHeaders(true)
      // Arms the scroll so the next setParts call jumps to the first selected item.
      scrollPending = true
      // Apply additional styles if needed.
      if (isMiniContentEnabled) {
        adapter.compactMode = true
      }
      if (isCategoriesEnabled) {
        adapter.roundCorners = true
      }
      if (isSectionsEnabled) {
        adapter.fadeImages = true
      }
      if (isSpringboardEnabled) {
        adapter.fadeTexts = true
      }
      if (isMiniContentEnabled) {
        // Deferred until the recycler has been laid out, because its width is needed. For example,
        // width 1000, margin 10 and span 3 give (1000 - 40) / 3 = 320 px per item.
        ViewUtils.runAfterLayout(holder.dataRecycler) {
          // Fit the columns with their margins into the recycler width.
          adapter.fixedSize =
            (holder.dataRecycler.width - pxItemMargin * (spanCount + 1)) / spanCount
        }
      }
    }
  }

  /**
   * Builds the adapter items of the given sections, using the given categories' items when any.
   */
  override fun prepareItems(
    sections: List<DorraRen.Section>,
    categories: Map<DorraRen.Section, DorraRen.Category2>
  ): () -> Unit = withViewHolder({ {} }) { _ ->
    val list: MutableList<SortableItem<DorraRenItem, *>> = ArrayList()
    // In springboard mode each category uses its own header. With ALL_ITEMS_WITH_SECTIONS each
    // section uses its header. In any other mode, items get no header.
    val withSectionHeaders = navigationItem.displayMode == DisplayMode.ALL_ITEMS_WITH_SECTIONS
    val springboard = navigationItem.displayMode == DisplayMode.SPRINGBOARD_ITEMS
    val adapter = this@ChooserItems_Base.adapter
    if (adapter != null) {
      for (section in sections) {
        if (springboard) {
          // Each category gets its own header.
          for (category in section.categories) {
            val header = if (category.sectionHeader != null) {
              adapter.createHeaderItem(category.sectionHeader!!)
            } else {
              null
            }
            for (item in category.items) {
              list.add(adapter.createContentItem(item, header))
            }
          }
          // Springboard sections skip the section-level logic below entirely.
          continue
        }
        var header: DorraRenAdapter.DorraRenHeaderItem? = null
        if (withSectionHeaders) {
          val sectionHeader = section.sectionHeader
          if (sectionHeader != null) {
            header = adapter.createHeaderItem(sectionHeader)
          }
        }
        // If any categories are given, a section missing from the map adds no items; only an empty
        // map falls back to the section's own items.
        val sectionItems = if (categories.isNotEmpty()) {
          categories[section]?.items ?: emptyList()
        } else {
          section.items
        }
        for (item in sectionItems) {
          list.add(adapter.createContentItem(item, header))
        }
      }
    }
    // The list is built now, but it only reaches the adapter when the returned function is called;
    // the adapter is looked up again at that point. If there is no view holder, withViewHolder
    // yields the empty function instead.
    return@withViewHolder { this@ChooserItems_Base.adapter?.setItemsAsync(list) }
  }

  /**
   * Clears the displayed items rather than the selection directly, and re-arms the auto-scroll for
   * the next data set.
   */
  override fun clearSelection() {
    runWhenViewPresent {
      val adapter = this@ChooserItems_Base.adapter
      if (adapter != null) {
        scrollPending = true
        adapter.setItemsAsync(emptyList())
      }
    }
  }

  override fun setParts(items: List<DorraRenItem>) {
    runWhenViewPresent {
      val holder = this
      // Handle data changes.
      val adapter = this@ChooserItems_Base.adapter
      if (adapter == null) {
        return@runWhenViewPresent
      }
      // Create the new items list.
      val sortableItems: MutableList<SortableItem<DorraRenItem, *>> = ArrayList()
      for (part in items) {
        // Each part gets a fresh header item built from its own section, or no header if it has
        // none.
        var currentHeader: DorraRenAdapter.DorraRenHeaderItem? = null
        val section = part.sectionHeader()
        if (section != null) {
          currentHeader =
            adapter.createHeaderItem(section)
        }
        sortableItems.add(
          adapter.createContentItem(
            part,
            currentHeader
          )
        )
      }
      val actionMode = actionMode
      if (actionMode != null) {
        // Adapt selection to new data.
        when (actionMode.mode) {
          // NONE only logs an error; the new items are still shown.
          SelectionActionModeCallback.SelectionMode.NONE -> {
            Log.e("RecyclerActionMode", "Cannot select item : no action mode selected.")
          }
          // In single and plain multiple modes, the whole new list becomes the selection, or the
          // selection is cleared when the list is empty.
          SelectionActionModeCallback.SelectionMode.SINGLE_SELECTION, SelectionActionModeCallback.SelectionMode.MULTIPLE_SELECTION ->
            if (sortableItems.isEmpty()) {
              // Reset selection if there is no data.
              actionMode.clearSelection(false)
            } else {
              // Reset selection with the new item(s).
              actionMode.setSelectedItems(sortableItems)
            }
          // In action-mode multiple selection, the selection is updated only while the action mode
          // is opened.
          SelectionActionModeCallback.SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> when (actionMode.state) {
            SelectionActionModeCallback.SelectionState.CLOSED -> {
              Log.e(
                "RecyclerActionMode",
                "Cannot select item : MultipleSelection not opened."
              )
            }
            SelectionActionModeCallback.SelectionState.OPENED -> {
              val needUpdate =
                if (sortableItems.isEmpty()) actionMode.clearSelection(false) else actionMode.setSelectedItems(
                  sortableItems
                )
              // When the selection changed, an empty list ends the action mode and a non-empty one
              // refreshes the title.
              if (needUpdate) { // Update title or finish action mode.
                if (sortableItems.isEmpty()) actionMode.actionMode?.finish() else actionMode.updateTitle()
              }
            }
          }
          else -> throw IllegalArgumentException("Unsupported action mode : " + actionMode.mode)
        }
      }
      // An empty list stops the wait. A selection triggers a scroll to its first position. Data
      // with no selection keeps scrollPending set so that a later call can scroll.
      if (autoScrollEnabled && scrollPending) {
        if (sortableItems.isEmpty()) {
          // Stop waiting for data to scroll.
          scrollPending = false
        } else {
          val selectedPositions = adapter.selectedPositions
          if (selectedPositions.isNotEmpty()) {
            // Scroll to the first selected item.
            scrollPending = false
            // Posted so the scroll runs after the recycler has processed the new items.
            holder.dataRecycler.post(ScrollToPositionRunnable(GetStateFunction(viewHolder), false, holder.dataRecycler, selectedPositions[0], null))
          } else if (adapter.getDataCount() <= 0) {
            // Stop waiting for data to scroll.
            scrollPending = false
          }
        }
      }
    }
  }

  /**
   * Builds the adapter and action mode before any view exists; configureRecycler depends on both.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Init adapter.
    val controller = chooserController
    val state = controller?.run { searchState }
    val configuration = state?.run { configuration }
    // Throws when the controller, its search state or its configuration is missing, because the
    // adapter cannot be built without a configuration.
    if (configuration == null) {
      throw IllegalStateException("No controller during init")
    }
    // Reading isHorizontal here fixes the lazy flags for the fragment's lifetime.
    val horizontal = isHorizontal
    val adapter = DorraRenAdapter(
      this,
      configuration,
      horizontal
    )
    actionMode =
      SelectionActionModeCallback(
        adapter,
        SelectionActionModeCallback.SelectionMode.MULTIPLE_SELECTION
      )
    this.adapter = adapter
  }

  override fun onDestroyView() {
    // Undoes the listener registration from configureRecycler before the parent tears the view
    // down.
    val controller = chooserController
    if (controller != null) {
      adapter?.selectionListeners?.remove(controller)
    }
    super.onDestroyView()
  }

  /**
   * Refreshes the item whose loading progress changed.
   *
   * @param newProgress Updated [SceneController.LoadingStep].
   */
  override fun showAccessoryDetails(newProgress: SceneController.LoadingStep) {
    val adapter = adapter ?: return
    val item = newProgress.item
    // The header is recreated from the item's own section, in the same way as setParts builds it.
    val header = item.sectionHeader()?.let { adapter.createHeaderItem(it) }
    // Wait for view to be restored.
    runWhenViewPresent {
      val contentAdapter = this@ChooserItems_Base.adapter
      if (contentAdapter != null) {
        // Update item in adapter.
        val sortableItem = contentAdapter.createContentItem(item, header)
        // Finds the position by looking up a newly created item built the same way the list's
        // items are built, and refreshes only that position.
        val itemIndex = contentAdapter.getGlobalPositionOf(sortableItem)
        contentAdapter.notifySingleChanged(itemIndex)
      }
    }
  }

  /**
   * Exposes the adapter under its BaseItemAdapter type, or null before onCreate.
   */
  fun recyclerAdapter(): BaseItemAdapter<*>? = adapter

  companion object {
    private const val DEFAULT_INDEX = 0
  }
}
