/*
 * Loads option candidates for optionables whose option managers are not yet initialized, then
 * initializes those managers and refreshes the selection of every manager. loadOptions groups the
 * managers by option item id and selects the rows for all those items in one query. readCandidate
 * turns each row into a Candidate, and each group's candidates go to every manager in that group.
 * loadForConfiguration feeds loadOptions a configuration's furniture, accessories and shades.
 */
package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.OptionManager
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Option

class OptionLoader(manager: DataLayerManager) : AbstractDataLayer(manager) {
    /**
     * Columns 0 and 14 to 18 build the Option, and columns 1 to 13 build the params. Column 1
     * holds the item id that loadOptions groups by.
     */
    fun readCandidate(row: DbRow): OptionManager.Candidate {
        val option = Option(
            row.getLong(0),
            row.getBigDecimal(14),
            row.getBigDecimal(15),
            row.getStringOrNull(16),
            row.getStringOrNull(17),
            row.getStringOrNull(18)
        )
        val params = OptionManager.OptionParams(row.getLong(1)).apply {
            variant = row.getStringOrNull(2)
            shadeReferences = row.getStringOrNull(3)
            string1 = row.getStringOrNull(4)
            string2 = row.getStringOrNull(5)
            string3 = row.getStringOrNull(6)
            string4 = row.getStringOrNull(7)
            string5 = row.getStringOrNull(8)
            number1 = row.getDouble(9)
            number2 = row.getDouble(10)
            number3 = row.getDouble(11)
            number4 = row.getDouble(12)
            number5 = row.getDouble(13)
        }
        return OptionManager.Candidate(
            option, params
        )
    }

    fun loadForConfiguration(configuration: Configuration) {
        val optionables = ArrayList<Optionable>()
        optionables.add(configuration.furniture())
        optionables.addAll(configuration.accessories().values)
        optionables.addAll(configuration.shades().values)
        loadOptions(optionables)
    }

    /**
     * Drops the configuration from the loaded options. The loader keeps nothing per configuration
     * (the options live in each optionable's manager), so there is nothing to drop here.
     */
    fun remove(configuration: Configuration) {}

    /**
     * Pairs the managers that asked for one item id with the candidates read for that id.
     */
    class OptionGroup {
        val optionManagers: MutableList<OptionManager> = ArrayList()
        val candidates: MutableList<OptionManager.Candidate> = ArrayList()
    }

    fun loadOptions(optionables: Collection<Optionable>) {
        val candidatesByItems = linkedMapOf<Long, OptionGroup>()
        // Storage is queried only if some optionable reports a catalog. The first non-null catalog
        // is kept, but below only its presence is checked.
        var catalog: Catalog? = null
        optionables.forEach { optionable: Optionable ->
            val manager = optionable.optionManager()
            if (manager.isInitialized().not()) {
                val optionItemIds = optionable.optionItemIds()
                // An optionable listed under several item ids joins each of those groups, so its
                // manager receives the candidates of all of them.
                optionItemIds?.forEach { id ->
                    candidatesByItems.getOrPut(id) {
                        OptionGroup()
                    }.optionManagers.add(
                        optionable.optionManager()
                    )
                }
            }
            if (catalog == null) {
                catalog = optionable.catalog()
            }
        }
        if (catalog != null && candidatesByItems.isNotEmpty()) {
            manager.storage.catalogView().selectionActions().selectItems(candidatesByItems.keys).use { options ->
                while (options.moveToNext()) {
                    val candidate = readCandidate(options)
                    // Rows whose item id is not in the map are skipped by the safe call.
                    candidatesByItems[candidate.params.itemId]?.candidates?.add(candidate)
                }
                // Candidates are handed over only after every row has been read, so each manager
                // gets each group's full list in a single call.
                candidatesByItems.values.forEach { optionGroup ->
                    optionGroup.optionManagers.forEach { optionManager ->
                        optionManager.addCandidates(optionGroup.candidates)
                    }
                }
            }
        }
        // Runs for every optionable, whether or not it was queried. Initialization comes only
        // after addCandidates above, and the selection is refreshed even for managers that were
        // already initialized.
        optionables.forEach {
            val manager = it.optionManager()
            if (manager.isInitialized().not()) {
                it.optionManager().initialize()
            }
            it.optionManager().refreshSelection()
        }
    }
}
