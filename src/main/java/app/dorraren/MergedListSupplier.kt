/*
 * Each call creates a fresh root category and attaches the given categories beneath it in list
 * order.
 */
package app.dorraren

import app.dorraren.DorraRen.Category2

class MergedListSupplier(private val categories: List<Category2>) : () -> Category2 {

    override fun invoke(): Category2 {
        val root = Category2()
        for (category in categories) {
            root.addSubCategory(category)
        }
        return root
    }
}
