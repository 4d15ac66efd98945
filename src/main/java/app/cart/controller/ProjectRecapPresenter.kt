package app.cart.controller

import android.os.Bundle
import app.ar.visualization.ArLoadingHelpHolder
import app.branch.ConfiguratorHost
import app.common.CommonUtils
import app.configurator2.SubscriptionBag
import app.controller.ControllerCallbacks
import app.controller.NavigationScreen.ScreenPlacement
import app.controller2.AppController
import app.drawer.BaseActivity
import app.dorraren.ConfiguratorControllerContract.ConfiguratorFlag
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.Serializable

/**
 * Passes callbacks from the activity to the [AppController] state store.
 */
class ProjectRecapPresenter(instanceKey: ScreenPlacement) : ActivityFragmentBase(
    instanceKey
), ControllerCallbacks {
    /**
     * Holds the ordered-event subscription under a key so unbind can dispose it.
     */
    val orderedEventCache = SubscriptionBag()
    /**
     * Serialized so events posted from several threads reach subscribers one at a time, in order.
     */
    val orderedEvents = PublishSubject.create<() -> Unit>().toSerialized()
    internal val overlayState = ArLoadingHelpHolder()

    override fun exit() {}
    /**
     * Visible only while bound (ready) and while the controller is active.
     */
    override fun isVisible() = ready && AppController.getApiClient().isActive()

    override var ready: Boolean
        get() = super.ready
        set(isReady) {
            super.ready = isReady
            // The configurator's dialogs are shown and dismissed on this screen, so they close only while it is ready.
            AppController.getApiClient().dialogManager.ready = isReady
        }

    override fun saveState(bundle: Bundle) {
        super.saveState(bundle)
        val stateStore = AppController.emailGenerator
        // Keys are enum constants; their names become the bundle keys read back by restoreState.
        val state = mutableMapOf<Enum<*>, Serializable>()

        // Retrieve state from the store.
        stateStore.saveState(state)

        for ((key, value) in state) {
            // Store in the bundle one by one.
            bundle.putSerializable(key.name, value)
        }
    }

    /**
     * Rebuilds the store state from the bundle.
     */
    override fun restoreState(bundle: Bundle?) {
        super.restoreState(bundle)

        val initialState =
            bundle?.let { savedBundle ->
                mutableMapOf<Enum<*>, Serializable>().apply {
                    // Only ConfiguratorFlag keys are read back, so other enum keys written to the
                    // bundle are ignored here.
                    for (flag in ConfiguratorFlag.values()) {
                        val serializable: Serializable? = savedBundle.getSerializable(flag.name)

                        if (serializable != null) {
                            // Only keep the values present in the bundle.
                            put(flag, serializable)
                        }
                    }
                }
            }

        // Without a bundle there is no saved state to hand back.
        initialState?.let { AppController.emailGenerator.restoreState(it) }
    }

    override fun bind2(baseActivity: BaseActivity) {
        super.bind2(baseActivity)

        orderedEvents
            .also { observable ->
                orderedEventCache
                    .replaceWith("ORDERED_EVENTS") {
                        // Events are invoked on the main thread, so queued actions may touch
                        // views.
                        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(InvokeConsumer.INVOKER)
                    }
            }

        // Set before the controller is published so callbacks that arrive see the presenter as
        // ready.
        ready = true

        // Bind the page reference.
        ConfiguratorHost
            .value!!
            .controller = this

        AppController.emailGenerator.bind()
        // Clears any callback left on the shared store.
        AppController.emailGenerator.setCallback(null)
    }

    override fun unbind() {
        // Store unbinds first; the page reference is cleared only if it still points to this
        // presenter, so a newer presenter is left in place.
        AppController.emailGenerator.unbind()
        // Unbind the page reference.
        with(ConfiguratorHost.value!!) {
            if (CommonUtils.equalsNullSafe(this.controller, this@ProjectRecapPresenter)) {
                this.controller = null
            }
        }

        // Disposing stops queued events from running after unbind.
        orderedEventCache.disposeAll()
        super.unbind()
    }

    override fun onStart() {
        overlayState.showOverlay(activity!!.overlayView)
        AppController.emailGenerator.onStart()
    }

    override fun onPause() {
        // Hiding the overlay makes ShowDialogAction skip every dialog until onStart shows it
        // again.
        overlayState.hideOverlay()
        AppController.emailGenerator.onPause()
    }

    override fun onStop() {
        AppController.emailGenerator.onStop()
    }

    override fun onDestroyView() {
        AppController.emailGenerator.onPause()
    }

    override fun onResume() {
        AppController.emailGenerator.onResume()
    }
}
