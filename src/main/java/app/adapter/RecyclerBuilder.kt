/*
 * Collects a recycler view, its adapter, layout manager, decorations, empty view and data listener
 * through chained setters, then wires them together in attach() and undoes that in detach().
 * attach() gives full-row width to the view types in bigSpans on multi-column grids, picks the
 * item animator, adds decorations that skip those view types, and registers the empty-view
 * observer and data listener with the adapter before it swaps the adapter in. detach() unregisters
 * the listeners first, then detaches the adapter, removes the recycler view from its parent and
 * nulls the references. After detach, bigSpans and decorations are null, so setBigSpans,
 * addSpacing and attach throw on them.
 */
package app.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseItemAdapter.DataListener
import app.adapter.BaseItemAdapter.EmptyStateListener
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.AnimationBuilder as ObjectAnimatorBuilder
import app.catalog.actions.ViewUtils
import com.google.common.collect.Sets
import com.talrerel.osmose.android.jcbordelet.R
import androidx.recyclerview.widget.GridLayoutManager
import java.util.Collections

class RecyclerBuilder {
    @JvmField
    var recyclerView: RecyclerView? = null
    @JvmField
    var adapter: BaseItemAdapter<*>? = null
    @JvmField
    var adapterObserver: EmptyStateListener? = null
    @JvmField
    var dataListener: DataListener? = null
    @JvmField
    var layoutManager: RecyclerView.LayoutManager? = null

    @JvmField
    var emptyView: View? = null
    /**
     * View types that get the full span count and no decoration spacing. They are compared with
     * getItemViewType, so they only match when the adapter returns these layout ids as view types.
     */
    @JvmField
    var bigSpans: MutableSet<Int>? = Sets.newHashSetWithExpectedSize<Int>(4).also {
        Collections.addAll(
            it,
            R.layout.utils_list_header, R.layout.utils_list_footer,
            R.layout.utils_list_footer_text, R.layout.utils_list_footer_button
        )
    }
    /**
     * Each decoration is added to the recycler view in attach(), after bigSpans has been copied
     * into its excludedLayouts.
     */
    @JvmField
    var decorations: MutableList<AdapterDecoration>? = ArrayList()
    /**
     * Only read when fixedSize is false: false installs NoChangeItemAnimator, and true keeps the
     * recycler view's current animator.
     */
    @JvmField
    var animateChanges = true
    /**
     * When true, attach() removes the item animator entirely, whatever animateChanges says.
     */
    @JvmField
    var fixedSize = false

    /**
     * Adds to the existing defaults instead of replacing them, and the set ignores duplicate ids.
     */
    fun setBigSpans(vararg spans: Int): RecyclerBuilder {
        for (span in spans) bigSpans!!.add(span)
        return this
    }

    fun addSpacing(spacing: Int): RecyclerBuilder {
        decorations!!.add(SpacingDecoration(spacing))
        return this
    }

    /**
     * Requires recyclerView to be set, and also adapter when emptyView or dataListener is set.
     * Call it once, after all setters.
     */
    fun attach() {
        if (layoutManager is GridLayoutManager && (layoutManager as GridLayoutManager).spanCount > 1) {
            (layoutManager as GridLayoutManager).spanSizeLookup =
                object : SpanSizeLookup() {
                    // Example: with spanCount 3, a position whose view type is in bigSpans takes
                    // all 3 columns and every other position takes 1. The lookup reads the fields
                    // on each call, so it returns 1 after detach has nulled adapter or
                    // layoutManager.
                    override fun getSpanSize(position: Int) =
                        if (null != adapter && null != layoutManager && bigSpans!!.contains(
                                adapter!!
                                    .getItemViewType(
                                        position
                                    )
                            )
                        ) (layoutManager as GridLayoutManager).spanCount
                        else 1
                }
        }
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.isFocusableInTouchMode = true

        // Set custom item animator if needed.
        when {
            // fixedSize is checked first. When neither branch matches, the default animator stays.
            fixedSize -> recyclerView!!.itemAnimator = null
            !animateChanges -> recyclerView!!.itemAnimator = NoChangeItemAnimator()
        }

        // Attach every decoration and filter big spans to not take margin into account.
        for (decoration in decorations!!) {
            // The same bigSpans set goes into every decoration, so later changes to it are not
            // copied again.
            decoration.excludedLayouts.addAll(bigSpans!!)
            recyclerView!!.addItemDecoration(decoration)
        }
        if (null != emptyView) {
            // By default hide the item since all views are shown on start.
            ObjectAnimatorBuilder(emptyView!!, AnimationType.ALPHA_OUT, null).apply {
                // The empty view starts hidden without animation. The observer below then shows it
                // only if the adapter is already empty.
                setAnimType(AnimationMode.INSTANT)
            }.start()
            adapterObserver = EmptyViewVisibilityObserver(
                emptyView!!,
                this,
                recyclerView!!
            )
            val currentAdapter = adapter!!
            val observer = adapterObserver!!
            currentAdapter.emptyStateListeners.add(observer)
            // Brings the empty view in line with the adapter state right away, because a change
            // listener alone would stay silent until the next change.
            observer.onEmptyStateChanged(currentAdapter.loadState == BaseItemAdapter.LoadState.EMPTY)
        }
        if (null != dataListener) {
            // Add listener and, if data is already present, notify it directly.
            val currentAdapter = adapter!!
            val listener = dataListener!!
            currentAdapter.dataListeners.add(listener)
            // Fires once for data that is already loaded. For the empty state it waits for the
            // adapter to report data.
            if (currentAdapter.loadState != BaseItemAdapter.LoadState.EMPTY) {
                listener.onDataChanged()
            }
        }
        // Done last so the observers are registered before the adapter binds. Passing false keeps
        // the existing views for reuse instead of recycling them.
        recyclerView!!.swapAdapter(adapter, false)
    }

    /**
     * Requires adapter to be non-null. Listeners are removed before the adapter is detached so
     * they get no callbacks during teardown.
     */
    fun detach() {
        // First remove listeners
        adapter!!.emptyStateListeners.remove(adapterObserver)
        adapterObserver = null
        adapter!!.dataListeners.remove(dataListener)
        dataListener = null

        // Then detach adapter and recyclerview (if still valid).
        if (null != recyclerView) {
            // A NullPointerException from a recycler view that was never attached is swallowed,
            // and the references are released anyway.
            try {
                adapter!!.onDetachedFromRecyclerView(recyclerView!!)
                (recyclerView!!.parent as ViewGroup?)?.removeView(recyclerView)
            } catch (ex: NullPointerException) {
                // Nothing to do, since recyclerview may not have been attached.
            }
        }

        // Release attributes.
        bigSpans = null
        recyclerView = null
        adapter = null
        layoutManager = null
        // The list is cleared before it is nulled, so any other holder of the same list also sees
        // it empty.
        decorations!!.clear()
        decorations = null
        emptyView = null
    }

    /**
     * Crossfades the empty view against the recycler view each time the adapter's empty state
     * changes.
     */
    class EmptyViewVisibilityObserver(
        private val view: View,
        builder: RecyclerBuilder,
        private val recyclerView: RecyclerView
    ) : EmptyStateListener {
        /**
         * Becoming empty fades the empty view in and the list out. Becoming non-empty cancels any
         * pending animation on the empty view and hides it instantly, while the list fades back
         * in.
         */
        override fun onEmptyStateChanged(isEmpty: Boolean) {
            ObjectAnimatorBuilder(view, if (isEmpty) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null).apply {
                if (!isEmpty) {
                    ViewUtils.cancelPendingAnimation(this@EmptyViewVisibilityObserver.view)
                    setAnimType(AnimationMode.INSTANT)
                }
            }.start()

            // Crossfade with recyclerview.
            ObjectAnimatorBuilder(recyclerView, if (isEmpty) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN, null)
                .apply { reversed = true }
                .start()
        }
    }

    /**
     * Used with the chained setters, which must set at least recyclerView before attach().
     */
    constructor()

    /** A builder for [recyclerView] showing [adapter] laid out by [layoutManager]. */
    constructor(recyclerView: RecyclerView, adapter: BaseItemAdapter<*>, layoutManager: RecyclerView.LayoutManager) {
        this.recyclerView = recyclerView
        this.adapter = adapter
        this.layoutManager = layoutManager
    }

    fun setRecyclerView(recyclerView: RecyclerView): RecyclerBuilder {
        this.recyclerView = recyclerView
        return this
    }

    fun setAdapter(adapter: BaseItemAdapter<*>): RecyclerBuilder {
        this.adapter = adapter
        return this
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager): RecyclerBuilder {
        this.layoutManager = layoutManager
        return this
    }

    fun setDataListener(dataListener: DataListener): RecyclerBuilder {
        this.dataListener = dataListener
        return this
    }

    fun setEmptyView(view: View): RecyclerBuilder {
        emptyView = view
        return this
    }

    /**
     * Works only after a GridLayoutManager has been set. Any other manager is logged and left
     * unchanged.
     */
    fun setSpanCount(spans: Int): RecyclerBuilder {
        try {
            (layoutManager as GridLayoutManager).spanCount = spans
        } catch (ex: ClassCastException) {
            Log.e("RecyclerUtils", "Cannot set span count on this layout manager")
        }
        return this
    }

    /**
     * Keeps the add, remove and move animations of DefaultItemAnimator but turns off the change
     * animation.
     */
    class NoChangeItemAnimator : DefaultItemAnimator() {
        init {
            supportsChangeAnimations = false
        }
    }
}
