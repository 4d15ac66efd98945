package app.chooser.search.content

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets
import app.controller2.AppController
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Starts loading configurable targets for the navigation item's parent point and returns the
 * subscription so the caller can dispose it.
 */
class ConfiguratorSupplier(val targets: ChooserConfigurableTargets) : () -> Disposable {
    override fun invoke(): Disposable {
        // filters must be set; a null throws before any request is made.
        return AppController.apiClient.dorraRen()
                .loadConfigurableTargets(targets.navigationItem.filters!!)
                .subscribe(TargetsConsumer(this), ErrorConsumer(this))
    }
}
