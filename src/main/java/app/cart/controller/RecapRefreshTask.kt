/*
 * Rebuilds the owner's recap rows from the collected recap views. While the owner is ready, the
 * item list is cleared and refilled group by group from groupByProject: a top separator, a project
 * summary row only for groups with several items, one config row per item, then a bottom
 * separator. Afterwards openDrawer is called on every listener, even when the owner is not ready
 * and the rows were left as they were.
 */
package app.cart.controller

import app.controller2.AppController
import d.a.a.a.navigation.sender.row.BottomSeparatorRow
import d.a.a.a.navigation.sender.row.ConfigRow
import d.a.a.a.navigation.sender.row.ProjectRow
import d.a.a.a.navigation.sender.row.TopSeparatorRow
import app.cart.email.CartEmailGenerator as ProjectManagerImpl
import io.reactivex.rxjava3.functions.Action

internal class RecapRefreshTask(private val outer: CartRecapCapture) : Action {
    override fun run() {
        if (this.outer.owner.ready) {
            this.outer.owner.items.clear()

            for (viewProjects in (AppController.emailGenerator as ProjectManagerImpl).groupByProject(this.outer.list)) {
                this.outer.owner.items.add(TopSeparatorRow(viewProjects.project()))

                if (viewProjects.hasMultipleItems()) {
                    val row = ProjectRow(viewProjects.project(), viewProjects.productCount(), viewProjects.productsPriceAsString())

                    this.outer.owner.items.add(row)
                }

                for (recapView in viewProjects.items()) {
                    this.outer.owner.items.add(ConfigRow(recapView))
                }

                this.outer.owner.items.add(BottomSeparatorRow(viewProjects.project()))
            }
        }

        // Notify
        for (navigation in this.outer.owner.listeners.listeners) {
            navigation.openDrawer()
        }
    }
}
