/*
 * Groups the recap views of one project: keeps its own sorted copy of the views, tags each one
 * with its position in the group, and sums their prices and quantities. Equality, hashing and
 * ordering depend only on the project.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.project

import app.common.CommonUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.utils.PriceUtils
import java.io.Serializable
import java.math.BigDecimal

class RecapViewsByProject(
    private val project: Project,
    items: MutableList<ProjectRecapView>
) : Serializable, Comparable<RecapViewsByProject> {
    private val items = ArrayList<ProjectRecapView>()

    /**
     * Totals every item's price including quantity, and formats it with the first item's catalog,
     * or with the main catalog when there are no items.
     */
    fun productsPriceAsString(): String {
        var total = BigDecimal.ZERO
        var catalog: Catalog? = null
        for (item in items) {
            total = total.add(item.totalPrice())
            if (catalog == null) {
                catalog = item.configuration.catalog()
            }
        }
        return PriceUtils.priceAsString(catalog ?: Model.controller().mainCatalog(), total)
    }

    /**
     * For example, items with quantities 2 and 3 give 5.
     */
    fun productCount(): Int {
        var count = 0
        for (item in items)
            count += item.quantity
        return count
    }

    /**
     * This counts the project's configurations, not the items held here.
     */
    fun hasMultipleItems() = project.allConfigurations().size > 1

    fun items(): List<ProjectRecapView> = items

    fun project(): Project = project

    init {
        this.items.addAll(items)
        // The sort runs on the copied items, leaving the passed list untouched.
        this.items.sort()
        // Positions are written onto the shared ProjectRecapView objects, which also changes their
        // equals and hashCode. With multiple configurations, three items become MIDDLE, MIDDLE and
        // BOTTOM; otherwise every item is ALONE.
        val sizeItems = this.items.size
        for (i in 0 until sizeItems) {
            val item = this.items[i]
            if (hasMultipleItems()) {
                if (i == sizeItems - 1) {
                    item.setProjectPosition(ProjectRecapView.ProjectRecapItemPosition.BOTTOM)
                } else {
                    item.setProjectPosition(ProjectRecapView.ProjectRecapItemPosition.MIDDLE)
                }
            } else {
                item.setProjectPosition(ProjectRecapView.ProjectRecapItemPosition.ALONE)
            }
        }
    }

    /**
     * Hashes the project only, to match equals.
     */
    override fun hashCode() = CommonUtils.combineHash(0, project)

    override fun equals(other: Any?): Boolean {
        if (other !is RecapViewsByProject) return false
        return CommonUtils.equalsNullSafe(project, other.project)
    }

    /**
     * Compares by Project only.
     */
    override fun compareTo(other: RecapViewsByProject): Int {
        return CommonUtils.compareNullSafe(project, other.project)
    }
}
