/*
 * Gives presenters default lifecycle hooks that do nothing, except that isActive is true between
 * onStart and onStop, and unbind disposes every subscription and cancels the keyed coroutine jobs.
 */
package d.a.a.b.a.lifecycle

import app.configurator2.KeyedJobs
import app.configurator2.SubscriptionBag
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class BasePresenter protected constructor() : Presenter {

    protected val subscriptions: SubscriptionBag = SubscriptionBag()
    /**
     * Jobs run on Dispatchers.Default, a background pool, so work launched here is not on the main
     * thread.
     */
    protected val scope: KeyedJobs = KeyedJobs(CoroutineScope(Dispatchers.Default))

    final override var isActive: Boolean = false
        private set

    /*
     * Lifecycle management.
     */
    override fun bind() {}

    override fun unbind() {
        subscriptions.disposeAll()
        scope.cancelAll()
    }

    override fun onResume() {}

    override fun onStart() {
        isActive = true
    }

    override fun onPause() {}

    override fun onStop() {
        isActive = false
    }

    /*
     * State / recovery management.
     */
    override fun saveState(outState: MutableMap<Enum<*>, Serializable>) {}

    override fun restoreState(savedState: Map<Enum<*>, Serializable>) {}
}
