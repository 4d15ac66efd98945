/*
 * An RxJava filter predicate that keeps a part group when the shade search output matches its
 * section.
 */
package app.dorraren

import app.dorraren.DorraRen.PartGroup
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.functions.Predicate

/**
 * Keeps the part groups (chooser sections) that the shade search applies to: a search without a
 * section number applies to every group.
 */
class ShadeSearchRequest(private val shadeSearch: ShadeSearch.ShadeSearchOutput) : Predicate<PartGroup> {
    /**
     * The group's id serves as the section number checked against the search.
     */
    override fun test(group: PartGroup): Boolean = shadeSearch.matchesSection(group.id)
}
