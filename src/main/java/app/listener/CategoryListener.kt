package app.listener

import com.talrerel.osmose.core.model.objects.server.Category

/**
 * Listener to receive click event on a category.
 */
interface CategoryListener {
    /**
     * Position of the clicked category in its list.
     */
    fun onCategoryClicked(category: Category, position: Int)
}
