/*
 * Loads the assembly theme for a configuration from the catalog's sort query and builds the theme
 * object. readTheme attaches its documents and links and, when it has no price of its own, works
 * out a display price from its accessories. findTheme reads only the first matching row.
 * configCache is emptied on clearCache.
 */
package app.datalayer.cached

import app.catalog.view.action.SortActions
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.targets.loader.ConfigurationCreatorImpl
import app.util.LruCache
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme.AssemblyThemeTempData
import com.talrerel.osmose.core.model.objects.server.AssemblyThemeLink
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import java.math.BigDecimal

class AssemblyThemeLoader(instance: DataLayerManager) : AbstractDataLayer(instance) {
    /**
     * Holds up to 50 AccessoryConfig values keyed by Long.
     */
    val configCache = LruCache<Long, AccessoryConfig>(50)

    override fun clearCache() {
        configCache.clear()
    }

    fun findTheme(target: Configuration): AssemblyTheme? {
        // Returns null when the furniture has no assembly id, and also when its accessory config
        // is not configurable.
        val assemblyId = target.furniture().assemblyId() ?: return null
        return if (target.furniture().accessoryConfig().isConfigurable) {
            val loader = createThemeQuery()
            return loader.sortBy(null, assemblyId, true, target.requireCatalog().sorting().assemblyThemes).use {
                cursor ->
                if (cursor.moveToNext()) {
                    // Only the first row of the sorted query is turned into a theme.
                    return@use readTheme(cursor, target, AssemblyThemeTempData())
                } else {
                    return@use null
                }
            }
        } else {
            return null
        }
    }

    /**
     * Reads theme columns 0 to 5, attaches the theme's documents, then attaches all of its links
     * before any price is computed.
     */
    fun readTheme(
        cursor: DbRow,
        configuration: Configuration,
        themeData: AssemblyThemeTempData
    ): AssemblyTheme {
        themeData.id = cursor.getLong(0)
        themeData.name = cursor.getString(1)
        themeData.price = cursor.getBigDecimalOrNull(2)
        themeData.isDefault = cursor.getBoolean(3)
        themeData.containerId = cursor.getLong(4)
        themeData.position = cursor.getLong(5)
        val layer = AssemblyTheme(themeData)
        // Documents are attached through the DataLayerManager.instance singleton, not this layer's
        // manager, and this throws if that instance is null.
        DataLayerManager.instance!!.documents.attachDocument(layer)
        val linkLoader = manager.getDataLayer(DataLayerManager.DataLayerType.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkLoader
        val links: MutableList<AssemblyThemeLink> = mutableListOf()
        // Link rows are read in column order 0 to 6, and all of them are collected before addLinks
        // is called.
        linkLoader.manager.storage.catalogView().itemActions().loadItem(layer.id()).use {
            assemblyThemeLinks ->
            while (assemblyThemeLinks.moveToNext()) {
                links.add(
                    AssemblyThemeLink(
                        assemblyThemeLinks.getLong(0),
                        assemblyThemeLinks.getLong(1),
                        assemblyThemeLinks.getLong(2),
                        assemblyThemeLinks.getLong(3),
                        assemblyThemeLinks.getBoolean(4),
                        assemblyThemeLinks.getString(5),
                        assemblyThemeLinks.getStringOrNull(6)
                    )
                )
            }
        }
        layer.addLinks(links)
        // A theme without its own price shows the sum of its accessories' prices
        if (layer.rawPrice() == null) {
            // The price is worked out on a copy whose theme instance is reset and loaded from this
            // theme, so the caller's configuration is left unchanged.
            val configurationCopy = configuration.copy()
            configurationCopy.assemblyThemeInstance().reset(true)
            configurationCopy.assemblyThemeInstance().loadFrom(layer)
            var accessoryPrices = BigDecimal.ZERO
            PartsUtils.allAccessoriesFromTheme(
                configurationCopy,
                ConfigurationCreatorImpl.getInstance()
            ).forEach { part -> accessoryPrices = accessoryPrices.add(
                configurationCopy.prices().parts().priceNoCoeff(part)
            ) }
            // For example, accessories priced 10 and 15 give a display price of 25, while a sum of
            // zero leaves the display price unset.
            if (accessoryPrices.compareTo(BigDecimal.ZERO) != 0) {
                layer.setDisplayPrice(accessoryPrices)
            }
        }
        return layer
    }

    fun createThemeQuery(): SortActions {
        return manager.storage.catalogView().sortActions()
    }
}
