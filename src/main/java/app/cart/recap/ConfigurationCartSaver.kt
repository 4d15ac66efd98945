/*
 * A Consumer that puts each received value, treated as a Configuration, into a new Project. It
 * then saves that project as a cart entry through CartHelper.saveItems, using the stored bag and
 * completion action.
 */
package app.cart.recap

import app.configurator2.SubscriptionBag
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/**
 * Saves single Configuration.
 */
class ConfigurationCartSaver<T> constructor(
    private val cartHelper: CartHelper,
    private val compositeDisposable: SubscriptionBag,
    private val doOnComplete: Action,
    // not used: errors are always reported through ErrorEventPublisher
    doOnError: Consumer<Throwable>
) :
    Consumer<T> {

    override fun accept(t: T) {
        // This cast is unchecked, so any T other than Configuration throws ClassCastException when
        // accept runs.
        val configuration = t as Configuration
        val project = Project()
        val configurationId = project.addConfiguration(configuration)
        // The list holds exactly one recap view for the configuration just added. There is no
        // existing project, and loadedFromCache is false. The !! relies on the id returned by
        // addConfiguration being found.
        cartHelper.saveItems(
            compositeDisposable,
            doOnComplete,
            ErrorEventPublisher.INSTANCE,
            listOf(ProjectRecapView.classicUsage(project.getConfiguration(configurationId, false)!!, project)),
            null,
            false
        )
    }
}
