/*
 * Function that narrows a shade search for the owner's configuration. It collects the theme ids
 * linked to the dressing of the configuration's furniture and resolves them to shade ids through
 * the catalog's result actions. It then passes those shade ids, with the owner's filter criteria,
 * to the owner presenter's searchItems and returns that result.
 */
package app.dorraren

import app.catalog.view.action.ResultActions
import app.catalog.view.action.ShadeActions
import app.data.cached.DataLayerManager
import app.data.cached.DressingThemeLinkData
import app.datalayer.cached.ThemeCache
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

class ShadeThemeIdsFunction(
        val owner: ChooserPresenter,
        val configuration: Configuration
) : (List<*>) -> Any? {
    override fun invoke(availableShadeIds: List<*>): Any? {
        val dataLayer: DressingThemeLinkData = DataLayerManager.instance!!.getDressingThemeLinks()
        val database: ThemeCache = DataLayerManager.instance!!.getDressingThemes()
        val availableThemeIds: MutableSet<Long> = LinkedHashSet()
        val dressingId: Long? = configuration.furniture().dressingId()
        // With no dressing id, the theme set stays empty, yet loadResult still runs with that
        // empty set.
        if (dressingId != null) {
            database.themeQuery.searchShades(
                    null,
                    null,
                    dressingId,
                    ShadeSearch.ShadeSearchOutput.empty(),
                    false,
                    ShadeActions.ShadeMode.IDS_ONLY,
                    configuration.requireCatalog().sorting().dressingThemes
            )
                    .use({ cursor ->
                        while (cursor.moveToNext()) {
                            // Reads the first column as a long; duplicate ids collapse in the
                            // LinkedHashSet, which keeps them in first-seen cursor order.
                            availableThemeIds.add(cursor.getLong(0))
                        }
                    })
        }
        val availableShadeIdFinalSnap: MutableSet<Long> = LinkedHashSet()
        dataLayer.instance.storage.catalogView().resultActions().loadResult(
                availableThemeIds, ResultActions.ResultMode.SHADE_IDS_ONLY
        ).use({ cursor ->
            while (cursor.moveToNext()) {
                // The same first-column read and deduplication apply to the shade ids returned for
                // the theme set.
                availableShadeIdFinalSnap.add(cursor.getLong(0))
            }
        })
        // The result goes back untyped as Any?, whatever searchItems returns.
        return owner.presenter.searchItems(
                configuration,
                owner.filter.criteria,
                availableShadeIdFinalSnap
        )
    }
}
