/*
 * Abstract projects screen: the generic search screen over project navigation items plus a
 * SubscriptionBag of keyed tasks. Subclasses start loads and removals through the launch extension
 * and must implement onOpened. Unbinding disposes every task still held before delegating to the
 * parent.
 */
package app.cart.controller

import app.configurator2.SubscriptionBag
import app.controller.NavigationScreen
import app.controller.ProjectsScreen
import app.controller.ProjectsScreen.ProjectsAction
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Base of the projects screen: a search screen over project navigation items, with its own keyed
 * project tasks.
 */
abstract class ProjectProvider(
    instanceKey: NavigationScreen.ScreenPlacement
) : AbstractSearchScreen<ProjectNavigationItem, ProjectsAction, ProjectSearch>(instanceKey), ProjectsScreen {

    /** Project loads and removals keyed by task; a new task of a key cancels the running one. */
    val tasks = SubscriptionBag()

    /** Opens the screen in [openingMode]. */
    abstract override fun onOpened(openingMode: BaseFragment.OpeningMode)

    override fun unbind() {
        // Disposing before the parent unbinds means no task is still running once the screen is
        // unbound.
        tasks.disposeAll()
        super.unbind()
    }
}

/** Runs [block] as the task of [key], cancelling the previous task of that key. */
fun SubscriptionBag.launch(key: Any, block: () -> Disposable) = replaceWith(key, block)
