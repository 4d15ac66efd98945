/*
 * A stateless RxJava zip function that keeps each part group together with its loaded accessories,
 * so later steps get both.
 */
package app.dorraren

import app.common.Pair2
import app.dorraren.DorraRen.PartGroup
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.rxjava3.functions.BiFunction

/** Pairs a part group with the accessories loaded for its locations. */
object SectionPairCombiner : BiFunction<PartGroup, List<Accessory>, Pair2<PartGroup, List<Accessory>>> {
    /**
     * Nothing is checked: an empty accessory list is paired as it is.
     */
    override fun apply(group: PartGroup, accessories: List<Accessory>): Pair2<PartGroup, List<Accessory>> =
        Pair2(group, accessories)
}
