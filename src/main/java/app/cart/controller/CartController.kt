/*
 * Drives the cart listing screen. It keeps the cart's rows in `items` and turns the config rows'
 * recaps into a formatted total and ecotax pair. It also reacts to row actions by removing,
 * duplicating or opening configurations and projects. Removals first show a MessageDialog whose
 * confirm callback is one of the two listener lambdas; the removal itself is a Completable from
 * the cart storage, registered in `subscriptions` through replaceWith under a SubscriptionKey.
 * `selectedItem` is the state shared between showRemoveDialog and deleteItemListener, so the
 * single-item dialog must be opened through showRemoveDialog for its confirm to act on the right
 * row.
 */
package app.cart.controller

import android.content.DialogInterface
import android.util.Log
import app.controller.ListingScreen
import app.controller.NavigationScreen
import app.main.drawer.NavigationCallbacks
import d.a.a.a.navigation.sender.row.ConfigRow
import d.a.a.a.navigation.sender.row.ProjectRow
import d.a.a.a.navigation.sender.row.RowItem
import d.a.a.a.navigation.sender.row.RowItem.RowType
import app.quote.sender.ConfirmationDialogFragment as BaseDialogFragment
import app.quote.sender.MessageDialog
import app.configurator3.getFlavorString as flavorString
import app.configurator3.withColon
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import app.common.Pair2
import d.a.a.b.g.geometry.FloatColor as Orientation
import d.a.a.b.g.geometry.Placement
import d.a.a.b.g.geometry.Vector32 as Position
import app.cart.recap.CartHelper
import app.catalog.actions.ErrorMessageConsumer
import app.controller2.AppController
import app.configurator.ConfigurationSession.ChangeKind
import app.crash.report.ConfigurationLog
import app.crash.report.CrashReport
import app.crash.report.ExtraHeaderLog
import app.crash.report.ProjectLog
import app.configurator2.ConfiguratorLoader
import app.configurator2.SubscriptionBag
import app.data.cached.DataLayerManager
import app.cache.capture.CartMigration as CartStorage
import app.cache.capture.StorageDatabase
import app.core.common.data.database.AppDatabaseHolder
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.utils.PriceUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import java.math.BigDecimal
import java.util.Locale

/**
 * Controller of the screen listing the items of the cart.
 */
class CartController(instanceKey: NavigationScreen.ScreenPlacement) : ActivityFragmentBase(instanceKey), ListingScreen {
    /**
     * Holds the running Rx work of this screen; onPause disposes every entry, and the
     * SubscriptionKey constants name the slots used with replaceWith.
     */
    val subscriptions = SubscriptionBag()
    /**
     * Drawer callbacks that onItemLongPressed adds and onItemSelected drops; clearList closes each
     * of them, and onEmpty uses the first one that yields a drawer item.
     */
    val listeners = ListenerSet()
    /**
     * Cart rows handed out by getCatalogs; only rows of kind CONFIG feed the totals and onEmpty,
     * where they are cast to ConfigRow.
     */
    val items = ArrayList<RowItem>()
    /**
     * Row waiting for the delete confirmation; showRemoveDialog sets it, deleteItemListener reads
     * it, and it is reset only when the dialog answers with the negative button.
     */
    var selectedItem: RowItem? = null

    /**
     * Recomputed on every read from the current config rows, so the pair always matches `items` at
     * that moment.
     */
    private val flatFilters: Pair2<String?, String?>
        get() {
            val filters: List<ProjectRecapView> = items
                    .filter { r -> r.kind == RowType.CONFIG }
                    .map { r -> (r as ConfigRow).recap }
            // Folding from BigDecimal.ZERO makes an empty cart give a zero total instead of
            // failing; e.g. recaps at 10.50 and 4.50 sum to 15.00.
            val total = filters.map { it.totalPrice() }.fold(BigDecimal.ZERO, BigDecimal::add)
            val totalEcotax = filters.map(ProjectRecapView::totalEcotax).fold(BigDecimal.ZERO, BigDecimal::add)
            val database = DataLayerManager.getInstance()
            // The `!!` throws when findCatalog(false) yields null, because the catalog is required
            // to format both prices.
            val catalog = database.catalogs.findCatalog(false)!!
            var totalText = PriceUtils.priceAsString(catalog, total)
            // A non-null price becomes the label from withColon, a space, then the price; a null
            // price leaves the first element null.
            if (totalText != null) totalText = String.format(Locale.getDefault(), "%s %s", flavorString(R.string.total).withColon(), totalText)
            // The ecotax is only shown next to a total.
            var ecotaxText = if (totalText != null) PriceUtils.ecotaxAsString(catalog, totalEcotax) else null
            // Adds a leading space; a null ecotax stays null, so the second element is null
            // whenever there is no total or no ecotax text.
            if (ecotaxText != null) ecotaxText = " $ecotaxText"

            return Pair2(totalText, ecotaxText)
        }

    // Removes the selected cart item.
    val deleteItemListener: (DialogInterface, Int) -> Unit = { _, which ->
        var completable: Completable? = null

        if (which == DialogInterface.BUTTON_POSITIVE) {
            // When no row is selected, no Completable is built and nothing is removed.
            val selection = selectedItem
            if (selection != null) {
                when (selection.kind) {
                    // A config row removes one item by its recap id, wrapped in a one-element
                    // list; a project row removes the whole project by its id; any other kind
                    // yields no work.
                    RowType.CONFIG -> completable = (AppDatabaseHolder.instance!!.captureStore.get(StorageDatabase.StorageType.CART) as CartStorage)
                            .removeItems(Lists.newArrayList((selectedItem as ConfigRow).recap.id))
                    RowType.PROJECT -> completable = (AppDatabaseHolder.instance!!.captureStore.get(StorageDatabase.StorageType.CART) as CartStorage)
                            .removeProjectFromCart((selectedItem as ProjectRow).project.id())
                    else -> {}
                }
            }
        } else if (which != DialogInterface.BUTTON_NEGATIVE) {
            // Any button other than positive or negative, such as neutral, is only logged.
            Log.i("TalrerelCartActivity", "Delete dialog button not handled.")
        }

        if (completable != null) subscriptions.replaceWith(SubscriptionKey.REMOVE, CompletableAction(this, completable))

        if (which == DialogInterface.BUTTON_NEGATIVE) selectedItem = null
    }

    // Empties the whole cart.
    val emptyCartListener: (DialogInterface, Int) -> Unit = { _, which ->
        if (which == DialogInterface.BUTTON_POSITIVE)
            subscriptions.replaceWith(SubscriptionKey.REMOVE, CompletableAction(this, (AppDatabaseHolder.instance!!.captureStore.get(StorageDatabase.StorageType.CART) as CartStorage).removeAllItems()))
        else Log.i("TalrerelCartFragment", "Empty dialog button not handled.")
    }

    /**
     * Removes the object from the drawer callback set; an object not in the set leaves it
     * unchanged.
     */
    override fun onItemSelected(listener: Any) {
        listeners.listeners.remove(listener)
    }

    override fun onItemLongPressed(listener: Any) {
        // The cast to MutableSet<Any> skips the NavigationCallbacks element type check at this
        // point, so any object can be added here.
        @Suppress("UNCHECKED_CAST")
        (listeners.listeners as MutableSet<Any>).add(listener)
    }

    /**
     * Records how the list was opened and flags the screen as ready.
     */
    override fun showListFragment(openingMode: BaseFragment.OpeningMode) {
        this.openingMode = openingMode
        ready = true
    }

    override val filters: Pair2<String?, String?>
        get() = flatFilters

    /**
     * Returns the live list rather than a copy, so callers see later changes to `items`.
     */
    override fun getCatalogs(): List<RowItem> = items

    /**
     * Passes the config recaps, with two empty callbacks, to the first drawer item found; the `!!`
     * throws when no callback yields one, and with a HashSet, "first" follows no defined order.
     */
    override fun onEmpty() {
        val projects = items
                .filter { r -> r.kind == RowType.CONFIG }
                .map { r -> (r as ConfigRow).recap }
        listeners.listeners.asSequence()
                .mapNotNull(NavigationCallbacks::getDrawerItem)
                .firstOrNull()!!
                .showRecapProjects(projects, { }, { })
    }

    /**
     * Removal only opens the confirmation dialog; the position is not used.
     */
    override fun onConfigurationRemove(item: ConfigRow, position: Int) {
        showRemoveDialog(item)
    }

    /**
     * Works on a copy so the recap's own configuration keeps its id and placement; the copy gets
     * id -1 and a placement built from a default Position and Orientation.
     */
    override fun duplicateConfiguration(item: ConfigRow, position: Int) {
        val configuration = item.recap.configuration.copy()
        configuration.id = -1
        configuration.setTransformations(Placement(Position(), Orientation()))

        // Loads the copy as a clean configuration load; failures go to the activity's showError
        // through ErrorMessageConsumer.
        ConfiguratorLoader.loadConfigurator(
                subscriptions,
                configuration,
                ChangeKind.CLEAN_LOAD_CONFIG,
                ErrorMessageConsumer<Throwable>(activity!!::showError, activity!!))
    }

    /**
     * Same path as onConfigurationRemove: the row is stored as selectedItem and confirmed through
     * the dialog.
     */
    override fun onProjectRemove(item: ProjectRow, position: Int) {
        showRemoveDialog(item)
    }

    override fun hideList() {
        // Asks before emptying the cart; emptyCartListener performs the removal only on the
        // positive button.
        val dialog = MessageDialog.newInstance(
                true,
                flavorString(R.string.empty_cart),
                flavorString(R.string.empty_cart),
                flavorString(R.string.empty)
        )
        dialog.onConfirm = emptyCartListener
        // The DELETE_ALL tag is how onStart and onPause find this dialog again.
        dialog.show(activity!!.supportFragmentManager, DialogTag.DELETE_ALL.tag(this))
    }

    /**
     * On success the list is reloaded through clearList; a failure is reported as a SILENT error,
     * with the configuration's log lines attached first.
     */
    override fun openConfigurationFromCart(item: ConfigRow, position: Int) {
        (AppController.cart as CartHelper).updateItem(
                subscriptions,
                { this.clearList() },
                { throwable: Throwable ->
                    val host = activity!!
                    val error = CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable)
                    val collector = ExtraHeaderLog(ConfigurationLog(item.recap.configuration))
                    try {
                        val lines = ArrayList<String>()
                        // The collector fills `lines`; any throwable while collecting or adding
                        // them is swallowed, so the error is still shown.
                        collector(lines)
                        AppController.getInstance().addLogLines(lines)
                    } catch (e: Throwable) {
                        // Attaching the logs is optional.
                    }
                    host.showError(error)
                },
                item.recap)
    }

    /**
     * Same flow as openConfigurationFromCart, except that the options of the configuration are
     * loaded first.
     */
    override fun openConfiguration(item: ConfigRow, position: Int) {
        val database = DataLayerManager.getInstance()

        // Load the options of the configuration being opened.
        database.options().loadForConfiguration(
                item.recap.configuration)

        (AppController.cart as CartHelper).updateItem(
                subscriptions,
                { this.clearList() },
                { throwable: Throwable ->
                    val host = activity!!
                    val error = CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable)
                    val collector = ExtraHeaderLog(ConfigurationLog(item.recap.configuration))
                    try {
                        val lines = ArrayList<String>()
                        collector(lines)
                        AppController.getInstance().addLogLines(lines)
                    } catch (e: Throwable) {
                        // Attaching the logs is optional.
                    }
                    host.showError(error)
                },
                item.recap)
    }

    /**
     * Opens a copy of the project with id -1 and an empty name, leaving the cart's project
     * untouched; failures are reported as DISPLAYED errors with the project's log lines.
     */
    override fun duplicateProject(item: ProjectRow, position: Int) {
        val project = item.project.copy()
        project.setId(-1L)
        project.setName("")
        ConfiguratorLoader.openProject(
                subscriptions,
                { throwable: Throwable ->
                    val host = activity!!
                    val error = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
                    val collector = ExtraHeaderLog(ProjectLog(project))
                    try {
                        val lines = ArrayList<String>()
                        collector(lines)
                        AppController.getInstance().addLogLines(lines)
                    } catch (e: Throwable) {
                        // Attaching the logs is optional.
                    }
                    host.showError(error)
                },
                project)
    }

    override fun onPause() {
        // Stops all running loads and removals before touching the dialogs.
        subscriptions.disposeAll()
        // Detach the listeners of the dialogs that are still shown.
        for (tag in DialogTag.values()) {
            val dialog = activity!!.supportFragmentManager
                    .findFragmentByTag(tag.tag(this)) as BaseDialogFragment?
            dialog?.clearListeners()
        }
    }

    /**
     * Dismisses both confirmation dialogs if they are still present, so a dialog whose listeners
     * were cleared in onPause is not left on screen.
     */
    override fun onStart() {
        val deleteAllDialog = activity!!.supportFragmentManager
                .findFragmentByTag(DialogTag.DELETE_ALL.tag(this)) as MessageDialog?
        deleteAllDialog?.dismiss()

        val removeDialog = activity!!.supportFragmentManager
                .findFragmentByTag(DialogTag.DELETE_ONE_ITEM.tag(this)) as MessageDialog?
        removeDialog?.dismiss()
    }

    override fun clearList() {
        // Closes every registered drawer before reloading.
        for (listener in listeners.listeners) listener.closeDrawer()

        // Replaces the DATA_LOADING work with a new subscription to the cart items, delivered on
        // the main thread; the item, error and completion handlers share one CartRecapCapture.
        subscriptions.replaceWith(SubscriptionKey.DATA_LOADING, {
            val capture = CartRecapCapture(this)
            (AppDatabaseHolder.instance!!.captureStore.get(StorageDatabase.StorageType.CART) as CartStorage)
                    .items()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            RecapViewConsumer(capture),
                            GenericErrorConsumer(capture),
                            RecapRefreshTask(capture))
        })
    }

    fun showRemoveDialog(item: RowItem) {
        // Must be stored before the dialog shows, because deleteItemListener reads it when the
        // user confirms.
        selectedItem = item

        val dialog = MessageDialog.newInstance(
                true,
                flavorString(R.string.delete),
                flavorString(R.string.remove_from_cart),
                flavorString(R.string.delete)
        )
        dialog.onConfirm = deleteItemListener
        dialog.show(activity!!.supportFragmentManager, DialogTag.DELETE_ONE_ITEM.tag(this))
    }

    // Nested Classes

    class ListenerSet constructor() {
        /**
         * A HashSet ignores duplicate registrations, and its iteration order is undefined.
         */
        val listeners =
                HashSet<NavigationCallbacks>()
    }

    enum class SubscriptionKey {
        // Loading of the cart's items.
        DATA_LOADING,
        // Removal of cart items.
        REMOVE
    }

    enum class DialogTag {
        DELETE_ALL, DELETE_ONE_ITEM;


        /**
         * Builds the tag from "CartControllerDialog-" plus the constant name, passed through the
         * controller's keyFor so each controller gets its own tags.
         */
        fun tag(controller: ActivityFragmentBase) = controller.keyFor("CartControllerDialog-" + name)
    }
}
