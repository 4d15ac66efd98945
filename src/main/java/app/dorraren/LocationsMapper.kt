/*
 * Maps each part group paired with its accessories to a presenter category that holds one default
 * Category2, with one chooser item per accessory tagged with the group's id. The order of groups
 * and of accessories is kept. A group without accessories still gets its empty category, so there
 * is one output entry per input pair.
 */
package app.dorraren

import app.common.Pair2
import app.dorraren.DorraRen.Category2
import app.dorraren.DorraRen.PartGroup
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.rxjava3.functions.Function

/**
 * Puts the accessories of each part group into one default category, as chooser items of the
 * group's section.
 */
class LocationsMapper(
    private val configuration: Configuration
) : Function<List<Pair2<PartGroup, List<Accessory>>>, Iterable<DorraRenPresenter.Category>> {
    override fun apply(groups: List<Pair2<PartGroup, List<Accessory>>>): Iterable<DorraRenPresenter.Category> =
        groups.map { pair ->
            val category = Category2()
            for (accessory in pair.second) {
                category.addItem(DorraRenItem(pair.first.id, accessory))
            }
            DorraRenPresenter.Category(pair.first, mutableListOf(category))
        }
}
