/*
 * Shows the home tab's slides in a single-selection grid that follows the home controller's state.
 * onAttach looks up the home tab controller and registers this fragment as its slide listener, and
 * onDetach removes it. onCreate builds the adapter and selection manager, and onCreateView
 * connects them to the RecyclerView. On each start, hideGrid rebuilds the items from the
 * controller's slide list, then showGrid selects the controller's current slide or closes the
 * selection when there is none. A slide click updates the selection and passes the slide back to
 * the controller.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.cart.adapter.HomeSlidesAdapter
import app.cart.adapter.HomeSlidesAdapter.SlideItem
import app.controller.HomeScreen
import app.controller.HomeSlideScreen
import app.controller.NavigationScreen
import app.listener.SlideListener
import com.talrerel.osmose.android.jcbordelet.R
import app.adapter.BaseItemAdapter
import app.adapter.ItemsUpdateRunnable
import app.adapter.RecyclerBuilder
import app.adapter.SelectionActionModeCallback
import app.adapter.SelectionActionModeCallback.SelectionMode.SINGLE_SELECTION
import app.showcase.BaseContent
import androidx.recyclerview.widget.GridLayoutManager
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

class HomeSlideGridFragment :
    BaseFragment<HomeSlideGridFragment.SlideViewHolder>(),
    HomeSlideScreen,
    SlideListener,
    BaseItemAdapter.DataListener {
    /**
     * Set in onAttach and cleared in onDetach. showGrid and hideGrid use it with !!, so they must
     * run only while the fragment is attached.
     */
    private var homeController: HomeScreen? = null
    /**
     * Created in onCreate over the adapter in SINGLE_SELECTION mode. showGrid and onSlideClicked
     * use it.
     */
    private lateinit var selectionManager: SelectionActionModeCallback<SlideItem>
    /** Adapter displaying slides. */
    lateinit var adapter: HomeSlidesAdapter

    /**
     * onSlideClicked passes GIVE_FOCUS to the controller, and hideGrid calls showGrid with SILENT.
     * showGrid does not read the value.
     */
    enum class UpdateMode {
        SILENT,
        GIVE_FOCUS,
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeController = controller!!.getTab(NavigationScreen.ScreenPlacement.HOME) as HomeScreen
        if (homeController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement HomeController")
        }
        // Hands this fragment to the controller as its SlideListener.
        homeController!!.setSlideListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = HomeSlidesAdapter(this).also { it.listeners += this }
        selectionManager = SelectionActionModeCallback(adapter, SINGLE_SELECTION)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflateView(inflater, container, savedInstanceState, R.layout.fragment_home_slides_grid)
            .apply {
                withView(fun(it: HomeSlideGridFragment.SlideViewHolder) {
                    it.recyclerView.setHasFixedSize(true)

                    // Arguments are span count 1, vertical orientation and no reverse layout. The
                    // builder then sets the span count to 2 in landscape and 1 otherwise.
                    val layoutManager =
                        GridLayoutManager(
                            it.recyclerView.context,
                            1,
                            1,
                            false,
                        )

                    addRecyclerBuilder(
                        RecyclerBuilder(
                            recyclerView = it.recyclerView,
                            adapter = adapter,
                            layoutManager = layoutManager,
                        ).setSpanCount(if (it.isLandscape) 2 else 1)
                            .addSpacing(
                                it.resources
                                    .getDimensionPixelOffset(
                                        R.dimen.homeslides_recyclers_itemsmargin,
                                    ),
                            ).apply {
                                setDataListener(this@HomeSlideGridFragment)
                                emptyView = it.emptyView
                            },
                    )
                })
            }

    override fun onDetach() {
        homeController?.setSlideListener(null)
        homeController = null
        super.onDetach()
    }

    /**
     * Rebuilds the items from the controller state on every start, so changes made while the
     * fragment was stopped show up on return.
     */
    override fun onStart() {
        super.onStart()
        hideGrid()
    }

    override fun showSlides(): Unit = Unit

    override fun showGrid(updateMode: UpdateMode?) {
        // Both !! throw if this runs before onAttach or after onDetach, or if the controller has
        // no state.
        val currentSlide = homeController!!.state!!.currentSlide

        if (currentSlide == null) {
            selectionManager.closeSelection()
        } else {
            selectionManager.selectItem(adapter.createSlideItem(currentSlide), true)
        }
    }

    override fun hideGrid() {
        val slideItems =
            homeController!!
                .state!!
                .slides
                .map { slide -> adapter.createSlideItem(slide) }
                .toMutableList()

        // Extra trailing item used as bottom padding when requested by the arguments.
        val size = arguments?.getInt("HOME_SLIDES_PADDING_TAG", 0)
        // For example, 3 slides with padding 48 give 4 items, the last a padding item of size 48.
        // With no slides, no padding item is added, so the list stays empty.
        if (slideItems.isNotEmpty() && size != null && size > 0) {
            slideItems += adapter.SlideItem(true, size)
        }

        // The update is posted to the adapter's handler and runs later. The showGrid call on the
        // next line therefore runs before the new items reach the adapter.
        adapter.handler.post(ItemsUpdateRunnable(adapter, slideItems))
        showGrid(UpdateMode.SILENT)
    }

    override fun onSlideClicked() {}

    override fun onSlideClicked(
        slide: HomeSlide?,
        position: Int,
    ) {
        // The slide is asserted non-null. The local selection changes first, then the controller
        // is asked to bind the slide with GIVE_FOCUS.
        selectionManager.onItemClick(adapter.createSlideItem(slide!!))
        homeController?.bindSlide(this, slide, UpdateMode.GIVE_FOCUS)
    }

    override fun onPointOfInformation(poi: PhotoPointOfInformation?): Unit = Unit

    class SlideViewHolder(
        rootView: View,
    ) : BaseContent(rootView) {
        /**
         * Lazy lookups that resolve on first access in onCreateView's withView callback.
         */
        val recyclerView: RecyclerView by lazy { findView(R.id.fragment_home_slides_recycler) as RecyclerView }
        val emptyView: View by lazy { findView(R.id.fragment_home_slides_empty) }
    }

    override fun onDataChanged() {
        // Reselects only while the fragment is resumed; otherwise the next start refreshes through
        // hideGrid.
        if (isResumed) {
            showGrid(UpdateMode.SILENT)
        }
    }

    override fun createViewHolder(rootView: View): SlideViewHolder = SlideViewHolder(rootView)
}
