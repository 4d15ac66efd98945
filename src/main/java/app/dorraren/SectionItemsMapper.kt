/*
 * An identity function: the same category object comes back, neither copied nor changed.
 */
package app.dorraren

/**
 * The accessory sections keep their single category as it is: no shade category tree to collapse.
 */
object SectionItemsMapper : (DorraRenPresenter.Category) -> DorraRenPresenter.Category {
    override fun invoke(category: DorraRenPresenter.Category): DorraRenPresenter.Category = category
}
