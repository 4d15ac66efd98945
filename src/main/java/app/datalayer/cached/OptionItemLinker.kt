/*
 * Links optionables to option item ids stored for them. It indexes the optionables by reference
 * and by category string, and asks storage for header rows of the given link type that match
 * either key set. Each row's item id goes to every matching optionable. When a row names a
 * furniture reference, only optionables whose linked furniture has that raw reference receive the
 * id.
 */
package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.interfaces.Optionable

class OptionItemLinker(manager: DataLayerManager) : AbstractDataLayer(manager) {
    fun linkOptionItems(linkType: LinkType, optionables: Collection<Optionable>) {
        val byInternalRef = mutableMapOf<String, ArrayList<Optionable>>()
        val byCategory = mutableMapOf<String, ArrayList<Optionable>>()
        for (optionable: Optionable in optionables) {
            byInternalRef.getOrPut(optionable.reference()) {
                ArrayList()
            }.add(optionable)
            optionable.categoriesAsString()?.let {
                byCategory.getOrPut(it) {
                    ArrayList()
                }.add(optionable)
            }
        }
        manager.storage.catalogView().headerActions().loadHeaders(
            linkType, byInternalRef.keys, byCategory.keys
        ).use {
            while (it.moveToNext()) {
                val itemId = it.getLong(0)
                val internalReference = it.getStringOrNull(1)
                val category = it.getStringOrNull(2)
                val furnitureReference = it.getStringOrNull(3)
                // A row with a category reaches both its reference matches and its category
                // matches, so an optionable found in both lists is visited twice. A null reference
                // finds no reference matches.
                var matchingOptionables = byInternalRef[internalReference]
                if (category != null) {
                    matchingOptionables = matchingOptionables?.run {
                        // Category matches are added to a copy of the reference list, so that list
                        // stays as indexed for later rows with the same reference.
                        ArrayList(this).apply { addAll(byCategory[category]!!) }
                    } ?: byCategory[category]
                }
                matchingOptionables?.forEach {
                    if ((furnitureReference != null) && (furnitureReference != it.linkedFurniture()
                            .rawReference())
                    ) {
                        return@forEach
                    }
                    it.addOptionItemId(itemId)
                }
            }
        }
    }

    /**
     * dbValue gives the string stored for each kind of link.
     */
    enum class LinkType(private val dbValue: String) {
        ACCESSORY("accessory"),
        FURNITURE("furniture"),
        SHADE("shade");

        fun dbValue(): String = dbValue
    }
}
