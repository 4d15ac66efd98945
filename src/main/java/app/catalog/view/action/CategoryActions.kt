/*
 * Declares category lookups that each return a DbRow; loading several takes an optional configured
 * id and an optional kind paired with a Long.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import app.common.Pair2

/**
 * tool for loading categories
 */
interface CategoryActions {
    fun loadCategories(configured: Long?, kinds: Pair2<CategoryKind, Long>?): DbRow

    /**
     * CATEGORIES is the only constant, so the first half of the pair in loadCategories can hold
     * just that value.
     */
    enum class CategoryKind { CATEGORIES }
    fun loadCategory(categoryId: Long): DbRow
}
