package app.dorraren

import app.dorraren.DorraRen.ResultBuilder

/**
 * Wraps each category as a sub-category of a fresh root, in list order; an empty list yields a
 * root with no sub-categories.
 */
class MergedListSupplier(private val categories: List<ResultBuilder>) : () -> ResultBuilder {

    override fun invoke(): ResultBuilder {
        val root = ResultBuilder()
        for (category in categories) {
            root.addSubCategory(category)
        }
        return root
    }
}
