/*
 * Hosts the shared shell of every screen: a drawer layout with a navigation menu and a slide-in
 * content panel, two toolbars, and a registry of screen controllers that follow the activity
 * lifecycle. onCreate builds the controllers first, then DrawerManager, then ToolbarManager, which
 * needs the drawer views. The toolbar manager listens to the drawer and switches among three
 * toolbar states as the DrawerMode changes. Screens register listeners that are asked, in priority
 * order, about back presses, menu clicks and key matches. Store-mode state lives in
 * StoreModeGuard; it is refreshed on every resume, and an inactivity timer restarts on each user
 * interaction.
 */
package app.drawer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.github.angads25.filepicker.model.DialogProperties
import com.github.angads25.filepicker.view.FilePickerDialog
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrerel.osmose.core.model.application.ControllerInterface
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import app.adapter.BaseItemAdapter
import app.adapter.ItemsUpdateRunnable
import app.adapter.RecyclerBuilder
import app.branch.ConfiguratorHost
import app.core.common.data.database.DatabaseModule
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationDirection
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ExternalLinkOpener
import app.catalog.actions.ProjectOpenHandler
import app.catalog.actions.ReadPermissionToast
import app.catalog.actions.ViewUtils
import app.common.Pair2 as MutablePair
import app.configurator2.SubscriptionBag
import app.configurator3.applyOrientation as configureWindow
import app.configurator3.getFlavorString
import app.configurator3.showErrorMessage
import app.controller.NavigationScreen
import app.controller2.AppImplementation
import app.controller2.AppController
import app.controller2.AppImplementation.FeatureFlag
import app.controller2.AppImplementation.MenuSection as Refreshable
import app.crash.report.CrashReport
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache as VersionData
import app.device.PermissionHelper
import app.controller.NavigationScreen as BaseScreenController
import app.cart.controller.CartController
import app.cart.controller.CatalogControllerParametric
import app.drawer.screens.BookmarksController
import app.drawer.screens.DataSheetFragment
import app.cart.controller.FurnitureAlbumFragment
import app.cart.controller.HomeController
import app.cart.controller.MultiCatalogPresenter
import app.cart.controller.ProjectController
import app.cart.controller.ProjectRecapPresenter
import app.cart.controller.RecapController
import app.cart.controller.SettingsController
import app.cart.controller.ShadeFlow
import app.controller.NavigationScreen.ScreenType
import app.cart.controller.WebLinkFragment
import app.catalog.cart.photo.SenderControllerImpl
import app.listener.ModelListener
import app.main.MainView
import app.main.NavigationItem as ScreenListener
import d.a.a.a.o.drawer.NavigationMenuAdapter
import d.a.a.a.o.model.NavigationItem
import d.a.a.a.navigation.Navigation
import app.storemode.StoreModeGuard
import app.update.AppUpdateHandler
import app.update.PlayStoreUpdater
import java.io.File
import java.io.Serializable
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.TreeSet

/**
 * Base for activities that embed the drawer, the toolbars and the screen controllers; subclasses
 * can change the drawer placements, the subscription disposal point and the no-navigation switch
 * through the open members.
 */
@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity(), MainView, Toolbar.OnMenuItemClickListener {
    /**
     * Item the drawer menu shows as selected; syncNavigationItem reads it, and null clears the
     * selection.
     */
    var currentNavigationItem: NavigationItem? = null
    /**
     * Set to true after the first onStart, or in onCreate when a saved state is given, so that
     * later starts play the slide-from-right transition.
     */
    var restarted: Boolean = false
    var hasPendingFlag: Boolean? = null
    /**
     * Action chosen for a disabled drawer item; onNavigationItemSelected runs it at once and then
     * sets it back to null.
     */
    var pendingLaunch: (() -> Unit)? = null

    var toolbarManager: ToolbarManager? = null
    var drawerManager: DrawerManager? = null

    val lazyFlag: Boolean by lazy(BooleanResourceCallback(1, this))
    /**
     * Both flags are computed once, on first read; isInteractiveMenuAllowed decides in
     * DrawerManager whether drawer items can be enabled at all.
     */
    val isInteractiveMenuAllowed: Boolean by lazy(BooleanResourceCallback(0, this))

    /**
     * Disposed either in onStop or in onDestroy, depending on what shouldClearSubscriptions
     * returns.
     */
    val subscriptions = SubscriptionBag()
    /**
     * Filled through addListener; the sorted set drives back handling, refresh filters, key
     * matching and priority ranking.
     */
    val listeners = ListenerRegistry()
    /**
     * One screen controller per placement, filled in onCreate and driven through the lifecycle
     * callbacks below.
     */
    val fragmentRegistry = ScreenRegistry()

    /**
     * Looked up on first access, so it must not be read before setContentView has run in onCreate.
     */
    open val overlayView: ViewGroup by lazy { findViewById<View>(R.id.activity_base_overlay)!! as ViewGroup }

    /** Progress wheel shown in the middle of the overlay while the screen loads. */
    private val loadingView: View by lazy {
        ProgressBar(this).also { overlayView.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }
    }

    /**
     * The first call creates the progress wheel and adds it to the overlay; later calls only
     * switch its visibility.
     */
    override fun setLoading(loading: Boolean) {
        loadingView.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * The update check starts in onStart and stops in onStop.
     */
    val activityObserver: AppUpdateHandler? = PlayStoreUpdater()


    /**
     * Every error is reported, but only DISPLAYED ones reach the user. The message falls back from
     * the report's own text to the throwable's localized message, then to the generic error
     * string. SILENT reports, such as the unsupported drawer launches below, are therefore only
     * reported and never shown.
     */
    override fun showError(error: CrashReport.ErrorReport) {
        error.report()
        if (error.type === CrashReport.ReportType.DISPLAYED) {
            var message = error.message
            if (message == null) {
                message = error.throwable?.localizedMessage
            }
            showErrorMessage(
                    this,
                    message ?: getFlavorString(this, R.string.error_generic),
                    error.sizeLimit,
                    null,
                    null,
                    true)
        }
    }

    /**
     * Does nothing before onCreate has built the toolbar manager; afterwards both toolbars fade
     * according to the current toolbar state.
     */
    override fun setToolbarVisible(visible: Boolean) {
        if (toolbarManager != null) {
            toolbarManager!!.applyMenuVisibility(visible)
        }
    }

    /**
     * Every sorted listener receives the same refreshables; shouldRefresh shows how an empty list
     * is read.
     */
    override fun refresh(vararg refreshables: Refreshable) {
        listeners.sortedListeners.forEach { it.setFilters(*refreshables) }
    }

    /**
     * Stores the title in the with-content state, so it only appears on screen while that state is
     * current, which is while the drawer is open with content.
     */
    override fun setContentTitle(title: CharSequence) {
        val manager = toolbarManager
        if (manager != null) {
            manager.applyTitle(title, manager.withContentState)
        }
    }

    /**
     * When the activity is not started yet, the selection is left for onResumeFragments to apply.
     */
    fun updateCurrentNavigationItem(currentActivity: NavigationItem?) {
        currentNavigationItem = currentActivity
        if (isStarted) {
            syncNavigationItem()
        }
    }

    /**
     * Sets the behavior for the no-content and opened states; the with-content state keeps its
     * own, which setContentToolbarBehavior sets.
     */
    override fun setToolbarBehavior(behavior: ToolbarBehavior) {
        toolbarManager!!.applyBehaviorToAll(behavior)
    }

    /**
     * Unless forced, any sorted listener can veto leaving by returning false from allowBack, and
     * the first veto stops without going back.
     */
    override fun navigateBack(forceClose: Boolean) {
        if (forceClose) {
            super.onBackPressed()
            return
        }
        for (l in listeners.sortedListeners) {
            if (!l.allowBack()) return
        }
        super.onBackPressed()
    }

    /**
     * Posted to the UI thread, so screens may call it from background work; the snackbar goes into
     * the snack_container view.
     */
    override fun showSnackbar(text: String, actionTextRes: Int, actionText: String?, callback: (() -> Unit)?, disableAll: Boolean) {
        runOnUiThread { ViewUtils.showSnackbar(this, R.id.snack_container, text, actionTextRes, actionText, callback, disableAll) }
    }

    override fun getRegisteredItem(key: NavigationScreen.ScreenPlacement): NavigationScreen? {
        return fragmentRegistry.items[key]
    }

    /**
     * One object may land in both sets. Only ScreenListener instances join the sorted set, whose
     * order decides who handles back presses first.
     */
    override fun addListener(listener: Any) {
        if (listener is ScreenListener) {
            listeners.sortedListeners.add(listener)
        }
        if (listener is Toolbar.OnMenuItemClickListener) {
            listeners.menuItemListeners.add(listener)
        }
    }

    override fun removeListener(listener: Any) {
        // the sorted set only accepts comparable elements
        if (listener is Comparable<*>) {
            listeners.sortedListeners.remove(listener)
        }
        listeners.menuItemListeners.remove(listener)
    }

    /**
     * Compacts listener positions into consecutive ranks and returns one past the highest rank.
     * Position 0 keeps rank 0. Each other distinct value, in ascending order, gets the next rank,
     * and equal values share it. Example: positions 0, 3, 3, 7 become 0, 1, 1, 2 and the method
     * returns 3; with only zeros it returns 1.
     */
    override fun assignPriorities(): Int {
        val ranks = ArrayList<MutablePair<Int, Int>>()
        listeners.sortedListeners.forEach { ranks.add(MutablePair(it.position, it.position)) }
        // Sorting first makes equal positions adjacent, which the previous/rank walk below relies
        // on.
        ranks.sortWith(PairFirstComparator)
        // priorities are turned into consecutive ranks, priority 0 keeps rank 0
        val mapping = LinkedHashMap<Int, Int>()
        var previous = 0
        var rank = 0
        for (priorityItem in ranks) {
            val priority: Int? = priorityItem.first
            if (priority != null && priority == 0) {
                mapping[0] = 0
                continue
            }
            if (priority == null || priority != previous) {
                rank++
                previous = priorityItem.first
                priorityItem.second = rank
                mapping[previous] = rank
            } else {
                priorityItem.second = rank
            }
        }
        listeners.sortedListeners.forEach {
            it.position = mapping[it.position] ?: 0
        }
        rank++
        return rank
    }

    /**
     * Reads the actionBarMargin theme attribute in pixels, 0 when it is unset, and recycles the
     * typed array after the read; DrawerManager uses it for the last menu entry.
     */
    override fun getActionBarMargin(): Int {
        val attrs = obtainStyledAttributes(TypedValue().data, intArrayOf(R.attr.actionBarMargin))
        val margin = attrs.getDimensionPixelSize(0, 0)
        attrs.recycle()
        return margin
    }

    override fun setContentToolbarBehavior(behavior: ToolbarBehavior) {
        val manager = toolbarManager!!
        manager.applyBehavior(behavior, manager.withContentState)
    }

    /**
     * True as soon as one sorted listener matches the key; false when none does or when no
     * listener is registered.
     */
    override fun isKeyHandled(key: Any): Boolean {
        listeners.sortedListeners.forEach {
            if (it.matches(key)) {
                return true
            }
        }
        return false
    }

    /**
     * Placements for which onCreate makes sure a controller exists; subclasses override this to
     * add their own.
     */
    open fun getDrawerKeys(): MutableList<NavigationScreen.ScreenPlacement> {
        return mutableListOf(
                NavigationScreen.ScreenPlacement.BOOKMARKS_IN_DRAWER,
                NavigationScreen.ScreenPlacement.CATALOG_IN_DRAWER,
                NavigationScreen.ScreenPlacement.CATALOG_SEARCH_IN_DRAWER,
                NavigationScreen.ScreenPlacement.DATASHEET_SEARCH_IN_DRAWER,
                NavigationScreen.ScreenPlacement.DATASHEET_IN_DRAWER,
                NavigationScreen.ScreenPlacement.PROJECTS_IN_DRAWER
        )
    }

    /**
     * Ignored before the toolbar manager exists, or when the menu toolbar has no item with that
     * id.
     */
    override fun setMenuItemEnabled(itemId: Int, enable: Boolean) {
        if (toolbarManager != null) {
            val menuItem = toolbarManager!!.views.menuToolbar.menu.findItem(itemId)
            if (menuItem != null) {
                menuItem.isEnabled = enable
            }
        }
    }

    /**
     * Read by updateCurrentNavigationItem to decide whether the drawer selection can be synced
     * right away.
     */
    open val isStarted: Boolean
        get() = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /**
     * Swaps whatever fragment sits in content_frame; commit only schedules the transaction, so the
     * new fragment is attached after this call returns.
     */
    fun replaceContentFragment(pFragment: Fragment, pFragmentTag: String) {
        val fragmentManager = supportFragmentManager
        if (fragmentManager != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, pFragment, pFragmentTag)
            transaction.commit()
        }
    }

    /**
     * Controllers are created, bound and given the saved state before super.onCreate, which
     * restores fragments. DrawerManager must exist before ToolbarManager, because ToolbarViews
     * reads drawerManager, and both need setContentView to have run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        configureWindow(this, false)

        val screens = fragmentRegistry
        // Only missing placements get a new controller; one already in the registry is kept.
        for (k in getDrawerKeys()) {
            if (screens.items[k] == null) {
                val placement = k
                // The controller class is chosen by the placement's screen type, and all four
                // chooser types share ShadeFlow.
                val item: BaseScreenController = when (placement.key()) {
                    ScreenType.ALBUM -> FurnitureAlbumFragment(placement)
                    ScreenType.BARCODES -> WebLinkFragment(placement)
                    ScreenType.BOOKMARKS -> BookmarksController(placement)
                    ScreenType.CART -> CartController(placement)
                    ScreenType.CATALOG -> CatalogControllerParametric(placement)
                    ScreenType.CHOOSER_ACCESSORIES, ScreenType.CHOOSER_SHADES, ScreenType.CHOOSER_TARGETS, ScreenType.CHOOSER_THEMES -> ShadeFlow(placement)
                    ScreenType.DATASHEET -> DataSheetFragment(placement)
                    ScreenType.MULTI_CATALOG -> MultiCatalogPresenter(placement)
                    ScreenType.RECAP -> RecapController(placement)
                    ScreenType.HOME -> HomeController(placement)
                    ScreenType.PROJECTS -> ProjectController(placement)
                    ScreenType.SENDER -> SenderControllerImpl(placement)
                    ScreenType.SETTINGS -> SettingsController(placement)
                    ScreenType.VISUALIZATION -> ProjectRecapPresenter(placement)
                }
                screens.items[k] = item
            }
        }
        // Every registered controller is bound before any of them restores state.
        for (item in fragmentRegistry.items.values) {
            item.bind2(this)
        }
        for (item in fragmentRegistry.items.values) {
            item.restoreState(savedInstanceState)
        }
        super.onCreate(savedInstanceState)
        // A fresh start plays the slide-left transition; a recreation marks the activity as
        // restarted instead.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.slide_in_left_fast, R.anim.slide_out_left_fast)
        } else {
            restarted = true
        }
        setContentView(R.layout.activity_base)
        val drawerMgr = DrawerManager(savedInstanceState)
        // In store mode with the side exit button setting, the content frame is wrapped in a
        // RelativeLayout with an exit bar at its end. Tapping the bar calls finishAffinity, which
        // finishes this activity and those below it with the same affinity.
        if (StoreModeGuard.settings(this).sideExitButton) {
            if (AppController.getInstance().isFeatureEnabled(FeatureFlag.ENABLE_STORE_MODE)) {
                val drawerLayout = drawerMgr.drawerViews.drawerLayout
                // The side bar id check keeps the wrapping from happening twice.
                if (drawerLayout.findViewById<View>(R.id.activity_base_side_bar) == null) {
                    val baseContent: FrameLayout = drawerLayout.findViewById<FrameLayout>(R.id.content_frame)!!
                    val layoutParams = baseContent.layoutParams
                    val parent = RelativeLayout(this)
                    val sideBar = View.inflate(this, R.layout.activity_base_side_bar, null)
                    sideBar.setOnClickListener { finishAffinity() }

                    val contentParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    contentParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    contentParams.addRule(RelativeLayout.START_OF, sideBar.id)

                    val sideBarParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    sideBarParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    sideBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    sideBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                    // The wrapper goes back in at index 0 with the frame's original layout params,
                    // because DrawerLayout treats its first child as the main content.
                    drawerLayout.removeView(baseContent)
                    parent.addView(sideBar, sideBarParams)
                    parent.addView(baseContent, contentParams)
                    drawerLayout.addView(parent, 0, layoutParams)
                }
            }
        }
        drawerManager = drawerMgr

        // Built only after drawerManager is set, since its views read it.
        val toolbarMgr = ToolbarManager(savedInstanceState)
        // When the bool resource turns toolbar backgrounds off, both toolbars lose their
        // background and padding.
        val enableBg = resources.getBoolean(R.bool.is_toolbar_background_enabled)
        if (!enableBg) {
            toolbarMgr.views.toolbar.background = null
            toolbarMgr.views.toolbar.setPadding(0, 0, 0, 0)
            toolbarMgr.views.menuToolbar.background = null
            toolbarMgr.views.menuToolbar.setPadding(0, 0, 0, 0)
        }
        toolbarManager = toolbarMgr
        // The toolbar manager follows drawer open and close events to switch toolbar states;
        // onDestroy removes the listener again.
        drawerManager!!.drawerViews.drawerLayout.addDrawerListener(toolbarManager!!)
        // Aligns the toolbar with a drawer mode restored from saved state; ToolbarManager's init
        // had set the closed, no-content state.
        toolbarManager!!.applyDrawerMode(drawerManager!!.drawerMode)

        if (!isNoAppNavigation()) {
            // The chat menu is inflated only when app navigation is on and the flavor's chat URL
            // is not blank.
            if (!getFlavorString(this, R.string.chat_url).isBlank()) {
                inflateToolbarMenu(R.menu.chat)
            }
        }
        // Optional test hook, called here and in onStop when the application provides one.
        val tester = TalrerelApplication.automaticTester
        tester?.onActivityCreated(this)
    }

    /**
     * Subscriptions are disposed here only when a subclass asks for it; otherwise onStop has
     * already done it.
     */
    override fun onDestroy() {
        val clearSubscriptions = shouldClearSubscriptions()
        if (clearSubscriptions) {
            subscriptions.disposeAll()
        }
        for (item in fragmentRegistry.items.values) {
            item.unbind()
        }
        // Tears down what DrawerManager and onCreate set up: the recycler presenter and the drawer
        // listener.
        drawerManager!!.presenter.detach()
        drawerManager!!.drawerViews.drawerLayout.removeDrawerListener(toolbarManager!!)
        super.onDestroy()
    }

    /**
     * Registered menu listeners get the click first. The chat item opens the flavor's chat URL,
     * and any other item goes to the drawer toggle, which handles the home button.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        for (l in listeners.menuItemListeners) {
            if (l.onMenuItemClick(item)) {
                return true
            }
        }
        val id = item.itemId
        if (id == R.id.menu_open_chat) {
            if (!getFlavorString(this, R.string.chat_url).isBlank()) {
                ExternalLinkOpener.openUrl(this, getFlavorString(this, R.string.chat_url))
            }
            return true
        }
        return toolbarManager!!.views.drawerToggle.onOptionsItemSelected(item)
    }

    /**
     * Clearing the stored mode here unlocks navigation again.
     */
    override fun onSupportActionModeFinished(mode: ActionMode) {
        super.onSupportActionModeFinished(mode)
        toolbarManager!!.actionMode = null
    }

    /**
     * The stored action mode lets onBackPressed, isNavigationLocked and finishActionModeIfActive
     * see an active selection.
     */
    override fun onSupportActionModeStarted(mode: ActionMode) {
        super.onSupportActionModeStarted(mode)
        toolbarManager!!.actionMode = mode
    }

    /**
     * Pending store-mode callbacks are dropped so the inactivity task cannot fire while paused;
     * onResumeFragments schedules it again.
     */
    override fun onPause() {
        for (item in fragmentRegistry.items.values) {
            item.onPause()
        }
        StoreModeGuard.handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    /**
     * Syncing after creation lets the toggle reflect the drawer state restored in onCreate; the
     * window background drawable is then removed.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        toolbarManager!!.views.drawerToggle.syncState()
        window.setBackgroundDrawable(null)
    }

    /**
     * Back is consumed in this order. First, an active action mode is finished. With the drawer
     * open, the first drawer listener that handles back wins. An open drawer with content then
     * loses its content panel, and an open drawer without content closes. After that, the first
     * non-drawer listener that handles back wins. Last, navigateBack lets listeners veto leaving.
     */
    override fun onBackPressed() {
        if (toolbarManager!!.actionMode != null) {
            toolbarManager!!.actionMode!!.finish()
            return
        }
        // isOpen uses the stored DrawerMode, while the next check asks the drawer layout directly.
        if (drawerManager!!.isOpen()) {
            for (l in listeners.sortedListeners) {
                if (l.isInDrawer() && l.handleDrawerBack()) {
                    return
                }
            }
        }
        if (drawerManager!!.drawerViews.drawerLayout.isDrawerOpen(Gravity.START)) {
            if (drawerManager!!.drawerMode === DrawerMode.OPENED_WITHCONTENT) {
                drawerManager!!.removeContentFragment()
            } else {
                drawerManager!!.drawerViews.drawerLayout.closeDrawer(Gravity.START)
            }
            return
        }
        for (l in listeners.sortedListeners) {
            if (!l.isInDrawer() && l.handleBack()) {
                return
            }
        }
        navigateBack(false)
    }

    /**
     * Forwarded because ActionBarDrawerToggle expects configuration changes, so it can reload its
     * indicator.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        toolbarManager!!.views.drawerToggle.onConfigurationChanged(newConfig)
    }

    /**
     * Chooses where subscriptions are disposed: false disposes them in every onStop, true defers
     * that to onDestroy.
     */
    open fun shouldClearSubscriptions(): Boolean {
        return false
    }

    /**
     * In store mode every touch restarts the inactivity countdown: pending callbacks are removed
     * and the inactivity task is posted again after inactivityDelay.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        if (StoreModeGuard.storeModeEnabled) {
            val handler = StoreModeGuard.handler
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(StoreModeGuard.inactivityTask, StoreModeGuard.inactivityDelay)
        }
    }

    /**
     * Runs after fragments resume and refreshes the store-mode state from the model. The delay
     * comes from a minutes resource, so 5 minutes gives 5 * 60000 = 300000 ms. Pending callbacks
     * are dropped when store mode is on or has just changed, and the timer starts only while the
     * store is open. Controllers resume, and the drawer selection is synced last.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        val controller: ControllerInterface = Model.controller()
        val storeModeEnabled = controller.isStoreModeEnabled()
        val logicChanged = storeModeEnabled != StoreModeGuard.storeModeEnabled
        StoreModeGuard.storeModeEnabled = storeModeEnabled
        StoreModeGuard.inactivityDelay = resources.getInteger(R.integer.store_mode_minutes_before_restart) * 60000L
        // Held through a WeakReference, so the guard does not keep a finished activity reachable.
        StoreModeGuard.ActivityHolder.currentActivity = WeakReference(this)
        if (StoreModeGuard.storeModeEnabled || logicChanged) {
            StoreModeGuard.handler.removeCallbacksAndMessages(null)
        }
        if (StoreModeGuard.storeModeEnabled) {
            if (StoreModeGuard.isStoreOpen(this)) {
                StoreModeGuard.setKeepScreenOn(this, true)
                StoreModeGuard.handler.postDelayed(StoreModeGuard.inactivityTask, StoreModeGuard.inactivityDelay)
            }
        }
        for (rs in fragmentRegistry.items.values) {
            rs.onResume()
        }
        syncNavigationItem()
    }

    /**
     * Registers this activity with ConfiguratorHost before the framework resume; onStop clears it.
     */
    override fun onResume() {
        ConfiguratorHost.setActivity(this)
        super.onResume()
    }

    /**
     * PermissionHelper gets the result first, and that is where the callback stored by
     * pickFileWithPermission comes back; when it returns false, the default handling runs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val result = PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults, null)
        if (!result) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * True when the no_app_navigation resource is set. In that case the menu toolbar is hidden,
     * the main toolbar fades out and the drawer is locked.
     */
    open fun isNoAppNavigation(): Boolean {
        return if (resources.getBoolean(R.bool.no_app_navigation)) true else false
    }

    /**
     * Controllers save first; then the drawer mode and the three toolbar states are saved under
     * the keys that DrawerManager and ToolbarManager read back in their init. Each state is copied
     * and its title turned into a String, because the live title may be a SpannableStringBuilder,
     * which is not Serializable. The live states are left unchanged.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        for (item in fragmentRegistry.items.values) {
            item.saveState(outState)
        }
        outState.putSerializable("DrawerManagerDRAWER_MODE_KEY", drawerManager!!.drawerMode)
        val manager = toolbarManager!!
        var state = ToolbarState()
        manager.noContentState.copyTo(state)
        state.title = state.title.toString()
        outState.putSerializable("ToolbarManagerNO_CONTENT_STATE_KEY", state)
        state = ToolbarState()
        manager.openedState.copyTo(state)
        state.title = state.title.toString()
        outState.putSerializable("ToolbarManagerOPENED_STATE_KEY", state)
        state = ToolbarState()
        manager.withContentState.copyTo(state)
        state.title = state.title.toString()
        outState.putSerializable("ToolbarManagerWITH_CONTENT_STATE_KEY", state)
        super.onSaveInstanceState(outState)
    }

    /**
     * The first start after a fresh create only sets restarted; later starts, or the first one
     * after a recreation, play the slide-from-right transition.
     */
    override fun onStart() {
        super.onStart()
        if (restarted) {
            overridePendingTransition(R.anim.slide_in_right_fast, R.anim.slide_out_right_fast)
        } else {
            restarted = true
        }
        for (item in fragmentRegistry.items.values) {
            item.onStart()
        }
        // When the configuration store reports the metrics store as unusable, the splash screen is
        // launched with its default download mode.
        val database = DatabaseModule.instance!!.configurationStore
        val status = database.stateFor(AppController.getAppImplementation().metricsStore, true)
        if (!status.isUsable) {
            SplashScreenActivity.launch(this, SplashScreenActivity.defaultDownloadMode())
        }
        activityObserver?.startUpdateCheck(this)
    }

    /**
     * Disposes subscriptions unless that is deferred to onDestroy, stops the controllers, and
     * closes an open drawer without animation before the framework stop.
     */
    override fun onStop() {
        val clearSubscriptions = shouldClearSubscriptions()
        if (!clearSubscriptions) {
            subscriptions.disposeAll()
        }
        for (item in fragmentRegistry.items.values) {
            item.onStop()
        }
        if (drawerManager!!.isOpen()) {
            drawerManager!!.closeDrawer(false)
        }
        activityObserver?.stopUpdateCheck()
        super.onStop()
        ConfiguratorHost.clearActivity(this)
        val tester = TalrerelApplication.automaticTester
        tester?.onActivityStopped(this)
    }

    /**
     * Activity titles become the no-content toolbar title; the ?. call skips titles set before the
     * manager exists.
     */
    override fun onTitleChanged(title: CharSequence, color: Int) {
        super.onTitleChanged(title, color)
        toolbarManager?.setTitle(title)
    }

    /**
     * Clears the window background again whenever focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            window.setBackgroundDrawable(null)
        }
    }

    /**
     * Selects the current item in the drawer menu and closes the drawer with animation; with no
     * current item the selection is cleared. Runs on resume, from updateCurrentNavigationItem, and
     * whenever the adapter reports changed data.
     */
    fun syncNavigationItem() {
        val current = currentNavigationItem
        if (current != null) {
            val idx = drawerManager!!.navigationAdapter.getGlobalPositionOf(NavigationMenuAdapter.NavigationMenuItem(current))
            // toggleSelection flips the state, so it is called only when the item is not yet
            // selected.
            if (!drawerManager!!.navigationAdapter.isSelected(idx)) {
                drawerManager!!.navigationAdapter.toggleSelection(idx)
            }
            drawerManager!!.navigationAdapter.notifyDataSetChanged()
            drawerManager!!.closeDrawer(true)
        } else {
            drawerManager!!.navigationAdapter.clearSelection()
        }
    }

    /**
     * Hook run when the user picks a disabled drawer item that matches the current item; it does
     * nothing by default.
     */
    open fun onDrawerItemExtra() {
    }

    /**
     * Marks the menu toolbar as having content, so applyMenuVisibility will fade it in. It fades
     * the toolbar in now if the current state is visible, inflates the menu and tints every item
     * icon with the themable top color.
     */
    open fun inflateToolbarMenu(resId: Int) {
        if (toolbarManager != null) {
            toolbarManager!!.hasMenuContent = true
            if (toolbarManager!!.currentState!!.isVisible) {
                ViewUtils.cancelPendingAnimation(toolbarManager!!.views.menuToolbar)
                AnimationBuilder(toolbarManager!!.views.menuToolbar, AnimationType.ALPHA_IN, null).start()
            }
            toolbarManager!!.views.menuToolbar.inflateMenu(resId)
            val size = toolbarManager!!.views.menuToolbar.menu.size()
            for (i in 0 until size) {
                val menuItem: MenuItem = toolbarManager!!.views.menuToolbar.menu.getItem(i)
                ViewUtils.tintDrawable(menuItem.icon, AppCompatResources.getColorStateList(toolbarManager!!.views.menuToolbar.context, R.color.button_themable_default_top_color), false)
            }
        }
    }

    /** Navigation in the screens waits while a selection (the toolbar's action mode) is in progress. */
    fun isNavigationLocked(): Boolean = toolbarManager?.actionMode != null

    /**
     * Returns true only when it finished an active action mode.
     */
    open fun finishActionModeIfActive(): Boolean {
        val manager = toolbarManager
        if (manager != null) {
            if (manager.actionMode != null) {
                toolbarManager!!.actionMode!!.finish()
                return true
            }
        }
        return false
    }

    /**
     * Keeps one ToolbarState for each drawer situation (no content, opened, with content) and
     * points currentState at the one that applies. Setters always write their state but touch the
     * views only when that state is current. It also forwards drawer events to the
     * ActionBarDrawerToggle.
     */
    inner class ToolbarManager(savedInstanceState: Bundle?) : DrawerLayout.DrawerListener {
        val activity: BaseActivity
            get() = this@BaseActivity

        var actionMode: ActionMode? = null
        var currentState: ToolbarState? = null
        var hasMenuContent: Boolean = false
        val noContentState: ToolbarState = ToolbarState()
        val openedState: ToolbarState = ToolbarState()
        val withContentState: ToolbarState = ToolbarState()
        val views: ToolbarViews
        val backClickListener: View.OnClickListener

        /**
         * Saved states are copied into the existing objects, so identity comparisons against
         * currentState keep working.
         */
        init {
            if (savedInstanceState != null) {
                (savedInstanceState.getSerializable("ToolbarManagerNO_CONTENT_STATE_KEY") as ToolbarState).copyTo(noContentState)
                (savedInstanceState.getSerializable("ToolbarManagerOPENED_STATE_KEY") as ToolbarState).copyTo(openedState)
                (savedInstanceState.getSerializable("ToolbarManagerWITH_CONTENT_STATE_KEY") as ToolbarState).copyTo(withContentState)
            }
            views = ToolbarViews(this@BaseActivity, drawerManager!!)
            backClickListener = ToolbarNavigationListener(0, this)
            views.titleView.setOnClickListener(backClickListener)
            views.drawerToggle.syncState()
            views.drawerToggle.setToolbarNavigationClickListener(ToolbarNavigationListener(1, this))
            views.menuToolbar.setOnMenuItemClickListener(this@BaseActivity)
            // currentState is still null here, so this first call always applies the no-content
            // state.
            applyDrawerMode(DrawerMode.CLOSED_NOCONTENT)

            if (isNoAppNavigation()) {
                views.menuToolbar.visibility = View.GONE
            }
        }

        /**
         * Returns early when the target state is already current. Both closed modes, with or
         * without content, use the no-content state. Only the with-content state sets its behavior
         * on itself alone; the other two apply the behavior to both the no-content and opened
         * states.
         */
        fun applyDrawerMode(drawerMode: DrawerMode) {
            when (drawerMode) {
                BaseActivity.DrawerMode.OPENED_WITHCONTENT -> {
                    if (currentState === withContentState) {
                        return
                    }
                    currentState = withContentState
                    applyTitle(currentState!!.title, withContentState)
                    applyMenuVisibility(currentState!!.isVisible)
                    applyBehavior(currentState!!.behavior, withContentState)
                }
                BaseActivity.DrawerMode.OPENED_NOCONTENT -> {
                    if (currentState === openedState) {
                        return
                    }
                    currentState = openedState
                    applyTitle(currentState!!.title, openedState)
                    applyMenuVisibility(currentState!!.isVisible)
                    applyBehaviorToAll(currentState!!.behavior)
                }
                else -> {
                    if (currentState === noContentState) {
                        return
                    }
                    currentState = noContentState
                    setTitle(currentState!!.title)
                    applyMenuVisibility(currentState!!.isVisible)
                    applyBehaviorToAll(currentState!!.behavior)
                }
            }
        }

        fun applyBehaviorToAll(behavior: ToolbarBehavior) {
            applyBehavior(behavior, noContentState)
            applyBehavior(behavior, openedState)
        }

        /**
         * Stores the behavior on the state; the drawer toggle and home button change only when
         * that state is current. DRAWER shows the drawer indicator, and BACK hides it and shows
         * the theme's up indicator tinted with the themable top color.
         */
        fun applyBehavior(behavior: ToolbarBehavior, state: ToolbarState) {
            state.behavior = behavior
            if (state === currentState) {
                when (behavior) {
                    BaseActivity.ToolbarBehavior.DRAWER -> {
                        if (supportActionBar != null) {
                            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                        }
                        views.drawerToggle.setDrawerIndicatorEnabled(true)
                        views.drawerToggle.syncState()
                    }
                    BaseActivity.ToolbarBehavior.BACK -> {
                        views.drawerToggle.setDrawerIndicatorEnabled(false)
                        views.drawerToggle.syncState()
                        if (supportActionBar != null) {
                            val indicator = ViewUtils.tintDrawable(drawerToggleDelegate!!.themeUpIndicator, AppCompatResources.getColorStateList(this@BaseActivity, R.color.button_themable_default_top_color), false)
                            supportActionBar!!.setHomeAsUpIndicator(indicator)
                            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                        }
                    }
                }
            }
        }

        fun setTitle(title: CharSequence) {
            applyTitle(title, noContentState)
        }

        /**
         * Titles longer than the toolbar_title_max_length resource keep their last maxLength
         * characters behind the ellipsis symbol; with a limit of 10, a 15-character title loses
         * its first 5. The TextView is updated only when the state is current and the text
         * differs.
         */
        fun applyTitle(titleParam: CharSequence, state: ToolbarState) {
            var title = titleParam
            val maxLength = resources.getInteger(R.integer.toolbar_title_max_length)
            // keeps the end of a long title and prefixes it with the ellipsis symbol
            if (title.length > maxLength) {
                val builder = SpannableStringBuilder(title)
                builder.delete(0, builder.length - maxLength)
                builder.insert(0, getFlavorString(this@BaseActivity, R.string.inn_ellipsize_symbol))
                title = builder
            }
            state.title = title
            if (state === currentState && (views.titleView.text == null || views.titleView.text != title)) {
                // Spanned titles get link handling and lose the back click; this includes every
                // shortened title, since SpannableStringBuilder is Spannable. Plain titles act as
                // a back button.
                if (state.title is Spannable) {
                    views.titleView.movementMethod = LinkMovementMethod.getInstance()
                    views.titleView.setOnClickListener(null)
                } else {
                    views.titleView.movementMethod = null
                    views.titleView.setOnClickListener(backClickListener)
                }
                ViewUtils.setTextAnimated(views.titleView, state.title)
            }
        }

        /**
         * Records the visibility in the current state and cancels running animations before
         * starting new ones. The main toolbar appears only with app navigation, and the menu
         * toolbar only after inflateToolbarMenu has given it content.
         */
        fun applyMenuVisibility(visible: Boolean) {
            currentState!!.isVisible = visible
            ViewUtils.cancelPendingAnimation(views.toolbar)
            if (visible && !isNoAppNavigation()) {
                AnimationBuilder(views.toolbar, AnimationType.ALPHA_IN, null).start()
            } else {
                AnimationBuilder(views.toolbar, AnimationType.ALPHA_OUT, null).start()
            }
            ViewUtils.cancelPendingAnimation(views.menuToolbar)
            if (visible && hasMenuContent) {
                AnimationBuilder(views.menuToolbar, AnimationType.ALPHA_IN, null).start()
            } else {
                AnimationBuilder(views.menuToolbar, AnimationType.ALPHA_OUT, null).start()
            }
        }

        /**
         * Turns an opened mode into the matching closed mode, keeping the content flag, then
         * applies the toolbar state and hides the keyboard of the focused view.
         */
        override fun onDrawerClosed(drawerView: View) {
            when (drawerManager!!.drawerMode) {
                BaseActivity.DrawerMode.OPENED_NOCONTENT -> drawerManager!!.drawerMode = DrawerMode.CLOSED_NOCONTENT
                BaseActivity.DrawerMode.OPENED_WITHCONTENT -> drawerManager!!.drawerMode = DrawerMode.CLOSED_WITHCONTENT
                else -> {
                }
            }
            this@BaseActivity.toolbarManager!!.applyDrawerMode(drawerManager!!.drawerMode)
            views.drawerToggle.onDrawerClosed(drawerView)
            ViewUtils.hideKeyboard(currentFocus)
        }

        /**
         * Mirror of onDrawerClosed: the toggle is told first, then a closed mode becomes the
         * matching opened mode.
         */
        override fun onDrawerOpened(drawerView: View) {
            views.drawerToggle.onDrawerOpened(drawerView)
            when (drawerManager!!.drawerMode) {
                BaseActivity.DrawerMode.CLOSED_NOCONTENT -> drawerManager!!.drawerMode = DrawerMode.OPENED_NOCONTENT
                BaseActivity.DrawerMode.CLOSED_WITHCONTENT -> drawerManager!!.drawerMode = DrawerMode.OPENED_WITHCONTENT
                else -> {
                }
            }
            this@BaseActivity.toolbarManager!!.applyDrawerMode(drawerManager!!.drawerMode)
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            views.drawerToggle.onDrawerSlide(drawerView, slideOffset)
        }

        override fun onDrawerStateChanged(newState: Int) {
            views.drawerToggle.onDrawerStateChanged(newState)
        }

    }

    /**
     * Builds the drawer menu from resources and version data, reacts to item picks, and tracks the
     * DrawerMode as the drawer opens and closes and as content panels come and go.
     */
    inner class DrawerManager(bundle: Bundle?) : ModelListener, BaseItemAdapter.DataListener {
        val activity: BaseActivity
            get() = this@BaseActivity
        var drawerMode = DrawerMode.CLOSED_NOCONTENT
        val drawerViews: DrawerViews
        val navigationAdapter: NavigationMenuAdapter
        val presenter: RecyclerBuilder

        init {
            // Restoring the mode here lets the content panel be placed instantly at the end of
            // init.
            if (bundle != null) {
                drawerMode = bundle.getSerializable("DrawerManagerDRAWER_MODE_KEY") as DrawerMode
            }
            drawerViews = DrawerViews(this@BaseActivity)
            navigationAdapter = NavigationMenuAdapter(this@BaseActivity)
            navigationAdapter.setMode(1)
            navigationAdapter.listeners.add(this)
            val items = ArrayList<NavigationMenuAdapter.NavigationMenuItem>()
            val itemsByType = NavigationItem.SAVED_LIST
            // NavigationItem.SAVED_LIST is shared and rebuilt from scratch by each DrawerManager.
            itemsByType.clear()
            val resource = this@BaseActivity.resources
            val appNavigation = !resource.getBoolean(R.bool.no_app_navigation)
            // Items are enabled only when interactive menus are allowed, app navigation is on, and
            // the version data turns them on.
            val isMenuEnabled = if (isInteractiveMenuAllowed && appNavigation) {
                (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionData).getVersion().enableInteractiveMenu
            } else {
                false
            }

            val enableProjects = (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionData).isProjectsDisplayed
                    || (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionData).isUserCapturesEnabled

            val enableBookmarks = this@BaseActivity.resources.getBoolean(R.bool.enable_bookmarks) && appNavigation
            val enableCatalog = resource.getBoolean(R.bool.enable_catalog_in_drawer) && appNavigation
            val enableSearch = resource.getBoolean(R.bool.enable_search_in_drawer) && DataLayerManager.instance!!.getCatalogs().isSearchEnabled(null) && appNavigation

            // Each shown item takes the next index, starting at 1. Example: with navigation on,
            // catalog, bookmarks and projects shown and everything else off, HOME gets 1, CATALOG
            // 2, BOOKMARKS 3, PROJECTS 4 and SETTINGS 5.
            var lastIndex = 0
            if (appNavigation) {
                itemsByType.put(NavigationItem.ItemType.HOME, NavigationItem.create(NavigationItem.ItemType.HOME, ++lastIndex, isMenuEnabled))
            }

            if (enableSearch) {
                itemsByType.put(NavigationItem.ItemType.SEARCH, NavigationItem.create(NavigationItem.ItemType.SEARCH, ++lastIndex, isMenuEnabled))
            }
            if (enableCatalog) {
                itemsByType.put(NavigationItem.ItemType.CATALOG, NavigationItem.create(NavigationItem.ItemType.CATALOG, ++lastIndex, isMenuEnabled))
            }
            if (enableBookmarks) {
                itemsByType.put(NavigationItem.ItemType.BOOKMARKS, NavigationItem.create(NavigationItem.ItemType.BOOKMARKS, ++lastIndex, isMenuEnabled))
            }
            if ((DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionData).isCartDisplayed) {
                itemsByType.put(NavigationItem.ItemType.CART, NavigationItem.create(NavigationItem.ItemType.CART, ++lastIndex, isMenuEnabled))
            }
            if (enableProjects) {
                itemsByType.put(NavigationItem.ItemType.PROJECTS, NavigationItem.create(NavigationItem.ItemType.PROJECTS, ++lastIndex, isMenuEnabled))
            }
            if (ModelConfiguration.isScreenshotGenerator) {
                itemsByType.put(NavigationItem.ItemType.PROJECT_IMPORT, NavigationItem.create(NavigationItem.ItemType.PROJECT_IMPORT, ++lastIndex, isMenuEnabled))
            }
            if (resource.getBoolean(R.bool.drawer_store_share_menu)) {
                itemsByType.put(NavigationItem.ItemType.STORE_SHARE, NavigationItem.create(NavigationItem.ItemType.STORE_SHARE, ++lastIndex, isMenuEnabled))
            }
            if (!getFlavorString(this@BaseActivity, R.string.web_link).isBlank()) {
                itemsByType.put(NavigationItem.ItemType.WEB_LINK, NavigationItem.create(NavigationItem.ItemType.WEB_LINK, ++lastIndex, isMenuEnabled))
            }
            // Settings is always added and takes the index after the last one, without moving
            // lastIndex.
            itemsByType.put(NavigationItem.ItemType.SETTINGS, NavigationItem.create(NavigationItem.ItemType.SETTINGS, lastIndex + 1, isMenuEnabled))
            for (item in itemsByType.values.toList()) {
                items.add(NavigationMenuAdapter.NavigationMenuItem(item))
            }

            val margin = this@BaseActivity.getActionBarMargin()
            // A trailing entry built from the action-bar margin closes the list.
            items.add(NavigationMenuAdapter.NavigationMenuItem(false, margin))

            // The adapter receives the items through a runnable posted to its handler, not during
            // this init.
            navigationAdapter.handler.post(ItemsUpdateRunnable(navigationAdapter, items))
            drawerViews.contentContainer.setOnClickListener(DrawerClickListener(0, this))
            drawerViews.contentCloseBtn.setOnClickListener(DrawerClickListener(1, this))
            // Places the content panel without animation to match the restored mode: hidden to the
            // left without content, shown otherwise.
            when (drawerMode) {
                BaseActivity.DrawerMode.CLOSED_NOCONTENT, BaseActivity.DrawerMode.OPENED_NOCONTENT -> animateToLeft(AnimationMode.INSTANT)
                BaseActivity.DrawerMode.CLOSED_WITHCONTENT, BaseActivity.DrawerMode.OPENED_WITHCONTENT -> animateInFromSide(AnimationMode.INSTANT)
            }
            val drawerRecycler = this@BaseActivity.findViewById<RecyclerView>(R.id.activity_base_drawer_menu)!!
            drawerRecycler.setHasFixedSize(true)
            // Orientation 1 is LinearLayoutManager.VERTICAL, and the layout is not reversed.
            val layoutManager = LinearLayoutManager(drawerRecycler.context, 1, false)
            val builder = RecyclerBuilder()
            builder.recyclerView = drawerRecycler
            builder.adapter = navigationAdapter
            builder.layoutManager = layoutManager
            drawerRecycler.layoutManager = builder.layoutManager
            // Data changes in the recycler call onDataChanged, which syncs the selection again.
            builder.setDataListener(this)
            presenter = builder
            presenter.attach()

            if (this@BaseActivity.isNoAppNavigation()) {
                // Lock mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED, so without app navigation
                // the drawer cannot be swiped open.
                drawerViews.drawerLayout.setDrawerLockMode(1)
            }
        }

        /**
         * Enabled items open a fragment in the drawer's content panel, chosen by the ordinal of
         * the item type. Disabled items call onDrawerItemExtra when they match the current item.
         * Otherwise they store a DrawerActionCallback in pendingLaunch, which is run once and then
         * cleared. Types with no branch are reported as SILENT errors, which showError does not
         * display.
         */
        override fun onNavigationItemSelected(item: NavigationItem) {
            if (item.enabled) {
                when (item.type.ordinal) {
                    0 -> launchFragment(DrawerFragmentFactory.bookmarksFactory, Navigation(Navigation.Tab.BOOKMARKS, null), AnimationMode.INSTANT, AnimationDirection.NORMAL)
                    2 -> {
                        val catalogItem = CatalogItem.createTopLevel(this@BaseActivity)
                        launchFragment(CatalogFragmentFactory(catalogItem), Navigation(Navigation.Tab.CATALOG, null), AnimationMode.INSTANT, AnimationDirection.NORMAL)
                    }
                    4 -> launchFragment(DrawerFragmentFactory.projectsFactory, Navigation(Navigation.Tab.PROJECTS, null), AnimationMode.INSTANT, AnimationDirection.NORMAL)
                    5 -> pickFileWithPermission()
                    6 -> launchFragment(DrawerFragmentFactory.searchFactory, Navigation(Navigation.Tab.SEARCH, null), AnimationMode.INSTANT, AnimationDirection.NORMAL)
                    else -> showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, IllegalArgumentException("Fragment launch not supported : " + item.type.name)))
                }
            } else {
                val current = this@BaseActivity.currentNavigationItem
                if (current != null && current.type === item.type) {
                    this@BaseActivity.onDrawerItemExtra()
                } else {
                    when (item.type.ordinal) {
                        0 -> pendingLaunch = DrawerActionCallback(5, this)
                        1 -> pendingLaunch = DrawerActionCallback(7, this)
                        2 -> pendingLaunch = DrawerActionCallback(6, this)
                        3 -> pendingLaunch = DrawerActionCallback(8, this)
                        4 -> pendingLaunch = DrawerActionCallback(9, this)
                        5 -> pendingLaunch = DrawerActionCallback(0, this)
                        6 -> pendingLaunch = DrawerActionCallback(1, this)
                        7 -> pendingLaunch = DrawerActionCallback(2, this)
                        8 -> pendingLaunch = DrawerActionCallback(3, this)
                        9 -> pendingLaunch = DrawerActionCallback(4, this)
                        else -> showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, IllegalArgumentException("Activity launch not supported : " + item.type.name)))
                    }
                }
                val activity = this@BaseActivity
                val launch = activity.pendingLaunch
                if (launch != null) {
                    launch()
                    activity.pendingLaunch = null
                }
            }
        }

        /**
         * The animate flag is passed straight to DrawerLayout.closeDrawer.
         */
        fun closeDrawer(animate: Boolean) {
            drawerViews.drawerLayout.closeDrawer(Gravity.START, animate)
        }

        /**
         * Replaces the drawer content fragment with a new one from the factory and slides the
         * panel in when there was no content before. updateDrawerMode then switches to a
         * with-content mode, because the Navigation argument is non-null. When animated, direction
         * ordinals other than 0 and 1 throw.
         */
        fun launchFragment(provider: Navigation.FragmentFactory, transaction: Navigation, animType: AnimationMode, animDirection: AnimationDirection) {
            var ft: FragmentTransaction = supportFragmentManager.beginTransaction()
            if (animType === AnimationMode.ANIMATE) {
                ft = when (animDirection.ordinal) {
                    0 -> ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                    1 -> ft.setCustomAnimations(R.anim.slide_in_right_fast, R.anim.slide_out_right_fast)
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            ft.replace(R.id.activity_base_drawer_content_fragment, provider.call()).commit()
            if (drawerMode === DrawerMode.CLOSED_NOCONTENT || drawerMode === DrawerMode.OPENED_NOCONTENT) {
                animateInFromSide(AnimationMode.ANIMATE)
            }
            updateDrawerMode(transaction)
        }

        /**
         * The buttons slide in only after the container's animation ends, so the two move one
         * after the other.
         */
        fun animateInFromSide(mode: AnimationMode) {
            val builder = AnimationBuilder(drawerViews.contentContainer, AnimationType.FROM_SIDE_HORIZONTAL, null)
            builder.setAnimType(mode)
            builder.onEnd = {
                val buttonsBuilder = AnimationBuilder(drawerViews.contentButtons, AnimationType.FROM_SIDE_HORIZONTAL, null)
                buttonsBuilder.setAnimType(mode)
                buttonsBuilder.start()
            }
            builder.start()
        }

        /**
         * Unlike animateInFromSide, the container and the buttons start together.
         */
        fun animateToLeft(mode: AnimationMode) {
            val containerBuilder = AnimationBuilder(drawerViews.contentContainer, AnimationType.TO_THE_LEFT, null)
            containerBuilder.setAnimType(mode)
            containerBuilder.start()
            val buttonsBuilder = AnimationBuilder(drawerViews.contentButtons, AnimationType.TO_THE_LEFT, null)
            buttonsBuilder.setAnimType(mode)
            buttonsBuilder.start()
        }

        /**
         * Removes any callback stored under the read-project request code first. With storage read
         * permission, the picker opens at once, limited to .proj files under the downloads
         * directory. Without it, a ReadPermissionToast is held through a SoftReference under that
         * code and the permission is requested, and the picker does not open in this call.
         */
        fun pickFileWithPermission() {
            val activity = this@BaseActivity
            val subscriptions = activity.subscriptions
            val permission = ReadPermissionToast(activity)
            val callbacks = PermissionHelper.CALLBACKS
            // The stored callback and the permission request share the read-project request code
            callbacks.remove(PermissionHelper.RC_READ_PROJECT)
            val granted: Boolean
            if (PermissionHelper.hasPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                granted = true
            } else {
                callbacks.put(PermissionHelper.RC_READ_PROJECT, SoftReference(permission))
                ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), PermissionHelper.RC_READ_PROJECT)
                granted = false
            }
            if (granted) {
                val properties = DialogProperties()
                properties.extensions = arrayOf("proj")
                properties.root = File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS))
                val explorer = FilePickerDialog(activity, properties)
                explorer.setDialogSelectionListener(ProjectOpenHandler(subscriptions))
                explorer.show()
            }
        }

        /**
         * Based on the stored mode, which the drawer listener and updateDrawerMode keep current.
         */
        fun isOpen(): Boolean {
            return drawerMode === DrawerMode.OPENED_NOCONTENT || drawerMode === DrawerMode.OPENED_WITHCONTENT
        }

        /**
         * commitNow removes the fragment synchronously, before the panel slides out and the mode
         * drops to no content.
         */
        fun removeContentFragment() {
            val fragment = supportFragmentManager.findFragmentById(R.id.activity_base_drawer_content_fragment)
            if (fragment != null) {
                supportFragmentManager.beginTransaction().remove(fragment).commitNow()
            }
            animateToLeft(AnimationMode.ANIMATE)
            updateDrawerMode(null)
        }

        /**
         * Combines whether a Navigation was given with the drawer layout's open state: a
         * transaction with an open drawer gives OPENED_WITHCONTENT, and null with a closed drawer
         * gives CLOSED_NOCONTENT. The toolbar state then follows.
         */
        fun updateDrawerMode(transaction: Navigation?) {
            drawerMode = if (transaction != null) {
                if (drawerViews.drawerLayout.isDrawerOpen(Gravity.START)) DrawerMode.OPENED_WITHCONTENT else DrawerMode.CLOSED_WITHCONTENT
            } else {
                if (drawerViews.drawerLayout.isDrawerOpen(Gravity.START)) DrawerMode.OPENED_NOCONTENT else DrawerMode.CLOSED_NOCONTENT
            }
            this@BaseActivity.toolbarManager!!.applyDrawerMode(drawerMode)
        }

        override fun onDataChanged() {
            syncNavigationItem()
        }

    }


    /**
     * Keyed by placement, so each placement has at most one controller.
     */
    class ScreenRegistry {
        val items = HashMap<NavigationScreen.ScreenPlacement, NavigationScreen>()
    }

    /**
     * The TreeSet orders listeners by their own comparison, and a listener that compares equal to
     * one already present is not added.
     */
    class ListenerRegistry {
        val sortedListeners = TreeSet<ScreenListener>()
        val menuItemListeners = HashSet<Toolbar.OnMenuItemClickListener>()
    }

    /**
     * Serializable so that onSaveInstanceState can store it; copyTo copies the three fields into
     * an existing object and shares the title reference.
     */
    class ToolbarState : Serializable {
        var title: CharSequence = ""
        var isVisible = true
        var behavior: ToolbarBehavior = ToolbarBehavior.DRAWER

        fun copyTo(copy: ToolbarState) {
            copy.title = title
            copy.isVisible = isVisible
            copy.behavior = behavior
        }
    }

    /**
     * Claims the main toolbar as the support action bar, hides its built-in title in favor of the
     * activity_base_title view, and ties the drawer toggle to the drawer layout; the drawerManager
     * must already exist.
     */
    class ToolbarViews(activity: AppCompatActivity, drawerManager: DrawerManager) {
        val toolbar: Toolbar = activity.findViewById<Toolbar>(R.id.activity_base_toolbar)!!
        val menuToolbar: Toolbar = activity.findViewById<Toolbar>(R.id.activity_base_menu_toolbar)!!
        val drawerToggle: ActionBarDrawerToggle
        val titleView: TextView

        init {
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar!!.setDisplayShowTitleEnabled(false)
            drawerToggle = ActionBarDrawerToggle(
                    activity,
                    drawerManager.drawerViews.drawerLayout,
                    toolbar,
                    R.string.app_name,
                    R.string.app_name)
            titleView = toolbar.findViewById<TextView>(R.id.activity_base_title)!!
        }
    }

    /**
     * The defaults look each view up in the activity, so this must run after setContentView; a
     * missing view throws at the !! check.
     */
    class DrawerViews(
            activity: Activity,
            val drawerLayout: DrawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)!!,
            val contentContainer: ViewGroup = activity.findViewById<ViewGroup>(R.id.activity_base_drawer_content)!!,
            val contentButtons: View = activity.findViewById<View>(R.id.activity_base_drawer_content_buttons)!!,
            val contentCloseBtn: View = activity.findViewById<View>(R.id.activity_base_drawer_content_closebtn)!!
    )


    companion object {
        val storeModeController = StoreModeGuard()

        /**
         * With no refreshables the answer is true unless skipWhenEmpty is set; otherwise it is
         * true only when the list contains refreshable. Example: shouldRefresh(a, true) is false,
         * shouldRefresh(a, false) is true, and shouldRefresh(a, false, b) is false.
         */
        fun shouldRefresh(refreshable: Refreshable?, skipWhenEmpty: Boolean, vararg refreshables: Refreshable): Boolean {
            var result = true
            if (refreshables.isEmpty()) {
                if (skipWhenEmpty) {
                    result = false
                }
            } else {
                result = refreshables.contains(refreshable)
            }
            return result
        }
    }

    /**
     * DRAWER shows the drawer indicator in the toolbar, and BACK shows the up arrow.
     */
    enum class ToolbarBehavior {
        BACK,
        DRAWER
    }

    /**
     * The four combinations of drawer open state and content panel presence; onSaveInstanceState
     * stores the current one.
     */
    enum class DrawerMode {
        CLOSED_NOCONTENT,
        CLOSED_WITHCONTENT,
        OPENED_NOCONTENT,
        OPENED_WITHCONTENT
    }
}
