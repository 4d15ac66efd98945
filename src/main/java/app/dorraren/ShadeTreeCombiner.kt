/*
 * A stateless RxJava zip function that bundles each part group with its loaded shades, matching
 * the accessory pairing step.
 */
package app.dorraren

import app.common.Pair2
import app.dorraren.DorraRen.PartGroup
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.functions.BiFunction

/** Pairs a part group with the shades loaded for its locations. */
object ShadeTreeCombiner : BiFunction<PartGroup, List<Shade>, Pair2<PartGroup, List<Shade>>> {
    override fun apply(group: PartGroup, shades: List<Shade>): Pair2<PartGroup, List<Shade>> = Pair2(group, shades)
}
