/*
 * A datasheet screen controller that loads one furniture configuration on a computation thread and
 * delivers it on the main thread to a tabs consumer. It also passes change notifications out to
 * the views registered with it. Views are kept in registration order, and each notification picks
 * out the views of the type that concerns it. Only one load is live at a time: a new request,
 * clear or unbind disposes the previous subscription first.
 */
package app.drawer.screens

import app.cart.controller.ActivityFragmentBase
import app.cart.controller.ConfigurationTabsConsumer
import app.configuration.view.ConfigurationActions
import app.configuration.view.ConfigurationPresenter
import app.configuration.view.ConfigurationReset
import app.controller.NavigationScreen
import app.crash.report.CrashReport
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Datasheet screen: loads the configuration of the furniture shown and tells the datasheet views
 * (the [ConfigurationReset]s and [ConfigurationActions] added through [addItem]) when it changes.
 */
class DataSheetFragment(instanceKey: NavigationScreen.ScreenPlacement) : ActivityFragmentBase(instanceKey), ConfigurationPresenter {

    override val state = ConfigurationPresenter.ConfigurationState()

    /**
     * A LinkedHashSet keeps registration order and ignores a second registration of the same view.
     */
    private val views: MutableSet<Any> = LinkedHashSet()

    private var loading: Disposable? = null

    /**
     * Hidden until a load has emitted at least once and the shared state reports itself
     * configured.
     */
    override fun isVisible(): Boolean = ready && state.isConfigured

    /** Closes what the views opened over the datasheet (the album). */
    override fun refresh() {
        views.filterIsInstance<ConfigurationActions>().forEach { it.reset() }
    }

    override fun addItem(item: Any?) {
        item?.let { views.add(it) }
    }

    override fun removeItem(item: Any?) {
        views.remove(item)
    }

    override fun clear() {
        // Cancels any load in flight, so a late result cannot refill the state that is reset
        // below.
        loading?.dispose()
        loading = null
        state.configurationId = null
        state.parametricInformation = null
        state.configuration = null
        state.selections.clear()
        state.modified = false
    }

    /** Shows the photo at [quantity] (the position picked in the album). */
    override fun setQuantity(quantity: Int) {
        // Only the action views get the position; reset views are reached only through
        // onConfigurationLoaded.
        views.filterIsInstance<ConfigurationActions>().forEach { it.setPosition2(quantity) }
    }

    /** Loads the configuration of the furniture [position] (its id) with [parametricInformation]. */
    override fun setParametricInformation(position: Long, parametricInformation: ParametricInformation?) {
        // The previous load is disposed first, so results for an older furniture id never reach
        // the consumer.
        loading?.dispose()
        state.configurationId = position
        state.parametricInformation = parametricInformation
        // The doOnNext step sets ready on the main thread before the consumer sees each item, so
        // isVisible can turn true with the first emission. Errors are shown to the user through
        // the activity, and they are dropped if no activity is attached.
        loading = DataLayerManager.instance!!.getConfigurations()
            .loadConfigurationFlowable(position, parametricInformation)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { ready = true }
            .subscribe(ConfigurationTabsConsumer(this), { error ->
                activity?.showError(CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, error))
            })
    }

    /** The description tabs of the loaded configuration are built: the views show it. */
    fun onConfigurationLoaded() {
        // Only ConfigurationReset views are told here; ConfigurationActions views are reached
        // through refresh and setQuantity.
        views.filterIsInstance<ConfigurationReset>().forEach { it.apply() }
    }

    override fun unbind() {
        // Disposing before the base unbind keeps a pending load from delivering to an unbound
        // screen.
        loading?.dispose()
        loading = null
        super.unbind()
    }
}
