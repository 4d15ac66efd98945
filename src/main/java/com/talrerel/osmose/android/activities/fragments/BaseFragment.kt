/*
 * Base class for fragments hosted by a MainView activity, handling holder-based view loading,
 * deferred view work, toolbar calls and ordering in the controller's navigation list. onAttach
 * takes the position from the controller's selected index, removes the fragment from the
 * controller's items and reads the opening mode and targeted screen written by putOpeningArgs;
 * onDetach adds the fragment back. Views are inflated through inflateView, which loads a
 * ContentHolder; later helpers check that holder before running their blocks, and onDestroyView
 * unloads it. Blocks queued in startBlocks and pendingBlocks run on the next onStart, which the
 * fragment receives as its own lifecycle observer, and onStop cancels all handler work.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.controller2.AppImplementation.MenuSection
import app.configurator2.SubscriptionBag
import app.controller.NavigationScreen.ScreenPlacement
import app.main.MainView
import app.main.NavigationItem
import app.ralralix.actions.AddPendingActionIfHidden
import app.ralralix.actions.DeferredAddAction
import app.ralralix.actions.DeferredFragmentAction
import app.ralralix.actions.ForwardingAction
import app.ralralix.actions.LaunchWhenStartedAction
import app.ralralix.actions.NoOpCallback
import app.ralralix.actions.NoOpVoidCallback
import app.drawer.BaseActivity.ToolbarBehavior
import app.catalog.actions.ConditionalAction
import app.catalog.actions.ViewUtils
import app.showcase.BaseContent
import app.showcase.ContentHolder
import app.adapter.RecyclerBuilder
import com.talrerel.osmose.android.jcbordelet.R

/**
 *
 * Base for app fragments, provides helpers for layout, navigation drawer and animations.
 * <br></br>
 *
 * @param VIEW_CONTENT the type of this fragment's content holder.
 */
abstract class BaseFragment<VIEW_CONTENT : BaseContent> : Fragment(), NavigationItem,
    DefaultLifecycleObserver {

    /* ===============================================  Fragment controller variables =================================================== */
    var controller: MainView? = null
    /**
     * Screen placement read from the arguments in onAttach; it stays null when the arguments are
     * absent.
     */
    var targetedController: ScreenPlacement? = null
    /**
     * Wall-clock time of the most recent onAttach.
     */
    var startTimeMillis: Long = 0
    /**
     * Backs position. It is -1 until onAttach copies the controller's selected index, and onCreate
     * then replaces it with the saved value, if one exists.
     */
    private var globalListenerPriority = -1
    open val shouldScheduleHelp: Boolean
        get() = true

    /**
     * Main-thread handler for posted view blocks and the delayed navigation help; onStop removes
     * every callback on it.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val navigationHelpAction = { this.showNavigationHelp() }
    /**
     * Builders attached through addRecyclerBuilder; all of them are detached and the set is
     * emptied in onDestroy.
     */
    private val recyclerBuilders = mutableSetOf<RecyclerBuilder>()
    /**
     * Subscriptions disposed together in onStop.
     */
    var viewHelper = SubscriptionBag()
    /**
     * Set from the arguments in onAttach; it chooses between drawer and normal toolbar calls and
     * drives isInDrawer.
     */
    var openingMode = OpeningMode.NORMAL

    /**
     * Drained in onStart, with each block passed through runWhenAttached.
     */
    internal val startBlocks = mutableListOf<(VIEW_CONTENT, FragmentManager) -> Unit>()
    /**
     * Drained in onStart, with each block passed through runWhenResumed.
     */
    internal val pendingBlocks = mutableListOf<(VIEW_CONTENT, FragmentManager) -> Unit>()

    /**
     * Holds the content built by createViewHolder; its loaded flag gates every view helper below.
     */
    val viewHolder = ContentHolder<VIEW_CONTENT>()

    /**
     * Whether this fragment is inside the navigation drawer.
     */
    override fun isInDrawer(): Boolean {
        return openingMode == OpeningMode.DRAWER
    }

    /**
     * Whether the current device's layout uses the bottom menu UI or not.
     */
    protected val isBottomMenuUi: Boolean
        get() = resources.getBoolean(R.bool.configurator_menu_bottom_ui)

    /**
     * @return whether the current device config is landscape.
     */
    val isLandscape: Boolean
        get() = resources.getBoolean(R.bool.is_landscape)

    /**
     * @return whether the current device is a tablet.
     */
    val isTablet: Boolean
        get() = resources.getBoolean(R.bool.is_tablet)

    override var position: Int
        get() = globalListenerPriority
        set(position) {
            globalListenerPriority = position
        }

    override fun compareTo(other: NavigationItem): Int {
        // Higher positions sort first: with this fragment at 3 and the other at 1, the result is
        // -1. Equal positions fall back to hash codes, with the higher code first.
        var comparison = if (other.position < globalListenerPriority) {
            -1
        } else if (other.position == globalListenerPriority) {
            0
        } else {
            1
        }
        if (comparison == 0) {
            comparison = if (other.hashCode() < hashCode()) {
                -1
            } else if (other.hashCode() == hashCode()) {
                0
            } else {
                1
            }
        }
        return comparison
    }

    protected fun addRecyclerBuilder(recyclerBuilder: RecyclerBuilder) {
        recyclerBuilders.add(recyclerBuilder)
        recyclerBuilder.attach()
    }

    /* ===============================================  Content loading =================================================== */

    protected fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        @LayoutRes viewId: Int,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(viewId, container, false)
        setupViewHolder(view, savedInstanceState)
        return view
    }

    protected fun setupViewHolder(view: View, savedInstanceState: Bundle?) {
        // Passes createViewHolder as the factory that builds this fragment's content from the root
        // view.
        viewHolder.load(view, savedInstanceState, this::createViewHolder)
    }

    protected abstract fun createViewHolder(root: View): VIEW_CONTENT

    /* =============================================== Override Methods =================================================== */
    override fun onAttach(context: Context) {
        startTimeMillis = System.currentTimeMillis()
        super.onAttach(context)
        val args = arguments
        try {
            // When the host is not a MainView the cast fails and controller stays null, so the
            // toolbar helpers below return early.
            controller = context as MainView
            globalListenerPriority = controller!!.selectedIndex
            // Removed while attached and added back in onDetach.
            controller!!.removeItem(this)
        } catch (ex: ClassCastException) {
            System.err.println("Base controller functionnality not available, implement BaseActivityInterface if necessary")
        }
        if (args != null) {
            (args.getSerializable(BASE_FRAGMENT_OPENING_MODE_KEY) as OpeningMode?).also {
                // A missing mode falls back to NORMAL.
                openingMode = it ?: OpeningMode.NORMAL
            }
            targetedController = args.getSerializable(BASE_FRAGMENT_TARGETED_CONTROLLER_KEY) as ScreenPlacement?
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<Fragment>.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // onCreate runs after onAttach, so a saved value overrides the selected index taken
            // there; without the key, the current value is kept.
            globalListenerPriority =
                savedInstanceState.getInt(BASE_FRAGMENT_GLOBAL_LISTENER_PRIORITY_KEY, globalListenerPriority)
        }
        // Registering itself as an observer is what makes onStart(owner) below run on each start.
        lifecycle.addObserver(this)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val parent = parentFragment
        // Only an exit while the parent fragment is being removed gets the custom animation; every
        // other case uses the default.
        return if (enter || parent == null || !parent.isRemoving()) {
            super.onCreateAnimation(transit, enter, nextAnim)
        } else {
            // A full-opacity animation that changes nothing but lasts as long as the parent's
            // exit, which keeps this child visible until the parent has animated out.
            AlphaAnimation(1f, 1f).apply {
                duration = try {
                    // Reads the parent's private animation info by reflection to find its next
                    // animation resource; any lookup failure caught below falls back to 250 ms.
                    val field = Fragment::class.java.getDeclaredField("mAnimationInfo")
                    field.isAccessible = true
                    val animInfo = field[parent]
                    // Also the result when the parent has no animation info or the animation loads
                    // as null.
                    var duration = 250L
                    animInfo?.let {
                        val nextAnimField = it.javaClass.getDeclaredField("mNextAnim")
                        nextAnimField.isAccessible = true
                        val nextAnimResourceId = nextAnimField.getInt(it)
                        val anim: Animation? = AnimationUtils.loadAnimation(parent.getActivity(), nextAnimResourceId)
                        anim?.let { duration = it.duration }
                    }
                    duration
                } catch (ex: NoSuchFieldException) {
                    Log.d("TalrerelFragment", "Unable to load next animation from parent.", ex)
                    250
                } catch (ex: IllegalAccessException) {
                    Log.d("TalrerelFragment", "Unable to load next animation from parent.", ex)
                    250
                } catch (ex: Resources.NotFoundException) {
                    Log.d("TalrerelFragment", "Unable to load next animation from parent.", ex)
                    250
                }
            }
        }
    }

    override fun onDestroy() {
        // Each builder attached by addRecyclerBuilder is detached before the fragment itself is
        // destroyed.
        for (recyclerBuilder in recyclerBuilders) {
            recyclerBuilder.detach()
        }
        recyclerBuilders.clear()

        super<Fragment>.onDestroy()
    }

    override fun onDestroyView() {
        // Releases the content and marks the holder unloaded, so runWhenViewReady and
        // withViewHolder take their fallback path from this point on.
        if (viewHolder.loaded) {
            viewHolder.content!!.onRelease()
            viewHolder.content = null
        }
        viewHolder.loaded = false
        super.onDestroyView()
    }

    override fun onDetach() {
        if (controller != null) {
            controller!!.addItem(this)
        }
        controller = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate when the fragment is recreated.
        outState.putInt(BASE_FRAGMENT_GLOBAL_LISTENER_PRIORITY_KEY, globalListenerPriority)
    }

    /* ===========================================   Start / Stop management  ===============================================*/

    override fun onStart(owner: LifecycleOwner) {
        // Queued blocks go through the deferring helpers rather than being called directly, so
        // each one still waits for a loaded view; both lists are then emptied.
        for (block in startBlocks) {
            runWhenAttached(false, block)
        }
        startBlocks.clear()
        for (block in pendingBlocks) {
            runWhenResumed(false, block)
        }
        pendingBlocks.clear()
        setFilters()
        // Scheduled on each start; onStop cancels it if it has not yet run.
        if (shouldScheduleHelp) {
            scheduleNavigationHelp()
        }
    }

    open fun showNavigationHelp() {}

    override fun onStop() {
        viewHelper.disposeAll()
        // Passing null removes every pending callback, including the navigation help and any
        // posted view blocks.
        mainHandler.removeCallbacksAndMessages(null)
        super<Fragment>.onStop()
    }

    fun inTransaction(block: FragmentTransaction.() -> Unit) {
        // Because the work goes through runWhenResumed, the child transaction is begun and
        // committed only when the block finally runs.
        runWhenResumed(true) {
                _ ->
            val transaction = childFragmentManager.beginTransaction()
            block(transaction)
            transaction.commit()
        }
    }

    /**
     * Builds a posted action for when the view is loaded and a deferred action for when it is not,
     * both wrapping the same block and postPone flag.
     */
    protected fun runWhenAttached(
        postPone: Boolean = false,
        block: VIEW_CONTENT.(FragmentManager) -> Unit,
    ) =
        runWhenViewReady(DeferredFragmentAction(this, block, postPone), DeferredAddAction(this, postPone, block))

    /**
     * Runs [block] with the activity's fragment manager while this fragment is attached; does
     * nothing otherwise.
     */
    fun withActivityFragmentManager(block: (FragmentManager) -> Unit) {
        if (isAdded) {
            block(requireActivity().supportFragmentManager)
        }
    }

    protected fun runWhenResumed(
        postPone: Boolean = false,
        block: VIEW_CONTENT.(FragmentManager) -> Unit,
    ) = runWhenViewReady(LaunchWhenStartedAction(this, block, postPone), AddPendingActionIfHidden(this, postPone, block))

    /**
     * fallback runs at once when there is no view; otherwise block is posted, and loaded is checked
     * again because the view may be destroyed before the post runs.
     */
    protected fun runWhenViewReady(block: () -> Unit, fallback: (() -> Unit)?) {
        if (!viewHolder.loaded) {
            if (fallback != null) {
                fallback()
            }
        } else {
            // Even with a loaded view, the block is posted rather than run in the caller's frame.
            mainHandler.post {
                if (viewHolder.loaded) {
                    block()
                } else {
                    fallback?.invoke()
                }
            }
        }
    }


    protected fun setTopBarBehavior(behavior: ToolbarBehavior) {
        // Without a controller, which happens before attach or when the host is not a MainView,
        // nothing happens.
        if (controller == null) return
        when (openingMode) {
            // A drawer fragment resets the toolbar behavior instead of setting it.
            OpeningMode.DRAWER -> controller!!.resetToolbarBehavior(behavior)
            OpeningMode.NORMAL -> controller!!.setToolbarBehavior(behavior)
        }
    }

    protected fun setToolbarTitle(title: CharSequence) {
        if (controller == null) return
        when (openingMode) {
            // In the drawer, the title goes to the subtitle instead.
            OpeningMode.DRAWER -> controller!!.setSubtitle(title)
            OpeningMode.NORMAL -> controller!!.setTitle(title)
        }
    }

    fun scheduleNavigationHelp() {
        if (isHelpDisabled || !resources.getBoolean(R.bool.disable_app_navigation_help)
        ) {
            // Posts the help after 1000 ms; onStop removes the post if the fragment stops first.
            mainHandler.postDelayed(navigationHelpAction, 1000)
        }
    }

    protected open val isHelpDisabled: Boolean
        get() = false

    /**
     * The action that puts the configurator's toolbox back when this fragment is left; none by
     * default.
     */
    open val toolboxResetAction: (() -> Unit)?
        get() = null

    /* ===============================================  View holder helpers =================================================== */
    fun <RETURN> withViewHolder(
        defaultValue: () -> RETURN,
        block: VIEW_CONTENT.(() -> RETURN) -> RETURN,
    ): RETURN {
        // When no view is loaded the block is skipped and defaultValue supplies the result; the
        // block also receives defaultValue, so it can use it too.
        return if (viewHolder.loaded) {
            viewHolder.content!!.block(defaultValue)
        } else {
            defaultValue()
        }
    }

    /**
     * EmptyBlock is the default and ForwardingBlock ignores it, so this returns Unit and does
     * nothing when there is no view.
     */
    fun withView(block: VIEW_CONTENT.() -> Unit) =
        withViewHolder(EmptyBlock, ForwardingBlock(block))

    /**
     * Runs [block] on the loaded view content and returns its result; throws if no view is loaded.
     */
    fun <T> withReadyView(block: VIEW_CONTENT.() -> T): T = viewHolder.content!!.block()

    protected fun runOnLayout(block: VIEW_CONTENT.() -> Unit) {
        // Requires loaded content at call time. After layout, the block runs through
        // withViewHolder, so it is skipped if the view has since been unloaded.
        viewHolder.content!!.root?.let {
            ViewUtils.runAfterLayout(it,
                ConditionalAction(viewHolder, { withViewHolder(NoOpCallback, ForwardingAction(block)) }))
        }
    }

    protected fun runWhenViewPresent(block: VIEW_CONTENT.() -> Unit) {
        // There is no fallback, so without a loaded view the block is dropped rather than queued.
        runWhenViewReady({ withViewHolder(NoOpVoidCallback, ForwardingAction(block)) }, null)
    }

    override fun matches(key: Any): Boolean {
        // No key ever matches by default.
        return false
    }

    override fun matchesKey(key: Any): Boolean {
        return false
    }

    /**
     * Whether this fragment takes the navigation (back) action itself; none does by default.
     */
    override fun isEnabled(): Boolean {
        return false
    }

    override val isOpen: Boolean
        get() = false

    override fun handlesBackPress(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isNavigable(): Boolean {
        // Navigable by default, while the other flags above default to false.
        return true
    }

    override fun setFilters(vararg refreshables: MenuSection) {
        /* For overriding. */
    }

    /**
     * In which context this fragment is opened.
     */
    enum class OpeningMode {
        /**
         * In the navigation drawer.
         */
        DRAWER,
        /**
         * Outside of the navigation drawer.
         */
        NORMAL,
    }

    companion object {
        private const val BASE_FRAGMENT_GLOBAL_LISTENER_PRIORITY_KEY = "BaseFragmentGLOBAL_LISTENER_PRIORITY"
        private const val BASE_FRAGMENT_OPENING_MODE_KEY = "BaseFragmentOPENING_MODE_KEY"
        private const val BASE_FRAGMENT_TARGETED_CONTROLLER_KEY = "BaseFragmentTARGETED_CONTROLLER_KEY"

        /**
         * Writes the arguments that onAttach reads; a null targetedController leaves
         * targetedController null after attach.
         */
        fun putOpeningArgs(
            args: Bundle,
            mode: OpeningMode,
            targetedController: ScreenPlacement?,
        ) {
            args.putSerializable(BASE_FRAGMENT_OPENING_MODE_KEY, mode)
            args.putSerializable(BASE_FRAGMENT_TARGETED_CONTROLLER_KEY, targetedController)
        }
    }
}
