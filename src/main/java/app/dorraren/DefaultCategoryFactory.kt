/*
 * Returns a new, empty Category2 on each call, for wherever a no-argument Category2 factory is
 * expected.
 */
package app.dorraren

import app.dorraren.DorraRen.Category2

/**
 * Builds the default category that takes the top slot of an empty category list; [categories] is
 * the list it is made for.
 */
class DefaultCategoryFactory(private val categories: List<Category2>) : () -> Category2 {
    override fun invoke(): Category2 = Category2()
}
