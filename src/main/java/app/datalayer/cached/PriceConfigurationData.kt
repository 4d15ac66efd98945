/*
 * Attaches price configurations to PriceConfigurable objects. One link query maps each
 * configurable's id to its configuration ids. Each configuration is then taken from
 * configurationCache or read by PriceConfigurationFetcher on a miss, so configurables asking for
 * the same id receive the same cached object until clearCache empties the cache.
 */
package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.util.LruCache
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration
import com.talrerel.osmose.core.model.enums.prices.Application
import com.talrerel.osmose.core.model.enums.prices.Variable
import java.util.concurrent.ExecutionException

internal class PriceConfigurationData(instance: DataLayerManager) : AbstractDataLayer(instance) {
  private val configurationCache = LruCache<Long, PriceConfiguration>(100)

  public override fun clearCache() {
    configurationCache.clear()
  }

  fun loadPriceConfigurations(priceConfigurables: Collection<PriceConfigurable>, notifyViews: Boolean) {
    val links = manager.getDataLayer(DataLayerManager.DataLayerType.PRICE_CONFIGURATION_LINKS)
        as PriceConfigurationLinkData
    val priceLinkObjectIds = priceConfigurables.map { it.priceConfigurableInfo() }
    // Every requested id starts with an empty list, so a configurable with no link rows ends up
    // with no configurations.
    val idMap = priceLinkObjectIds.associateBy({ it.id() }, { mutableListOf<Long>() })
    links.manager.storage.catalogView().priceUpdateActions().updatePrices(priceLinkObjectIds).use { cursor ->
      while (cursor.moveToNext()) {
        val id: Long = cursor.getLong(0)
        // Rows are pairs of configurable id and configuration id. A row whose first column is not
        // among the requested ids makes `!!` throw.
        idMap[id]!!.add(cursor.getLong(1))
      }
    }
    for (priceConfigurable in priceConfigurables) {
      // Existing configurations are replaced rather than merged, and the new ones keep the row
      // order of the link query.
      priceConfigurable.priceConfigurations().clear()
      for (priceConfigurationId in
          idMap[priceConfigurable.priceConfigurableInfo().id()]!!) {
        priceConfigurable.priceConfigurations().add(
          try {
            // Configurations are shared through the cache; each id is read from the database once
            // until clearCache.
            configurationCache.getOrLoad(
              key = priceConfigurationId,
              loader = PriceConfigurationFetcher(priceConfigurationId)
            )
          } catch (e: ExecutionException) {
            throw IllegalArgumentException(
              "Cannot retrieve price configuration for id $priceConfigurationId",
              e
            )
          }
        )
        // Views are notified once per added configuration, so a configurable with three links
        // triggers three notifications.
        if (notifyViews) {
          priceConfigurable.configuration().prices().configurables().notifyItemAdded(
            priceConfigurable
          )
        }
      }
    }
  }

  /**
   * The cache loader for one id runs only on a cache miss and builds the configuration from the
   * first row of its query.
   */
  private inner class PriceConfigurationFetcher internal constructor(private val priceConfigurationId: Long) :
      () -> PriceConfiguration {
    override fun invoke(): PriceConfiguration =
      manager.storage.catalogView().priceConfigurations().loadProduct(priceConfigurationId).use { cursor ->
        cursor.moveToNext()
        // The row holds the table's columns: _id, variable, application.
        PriceConfiguration(
          cursor.getLong(0),
          Variable.safeFromValue(cursor.getString(1)),
          Application.safeFromValue(cursor.getString(2))
        )
      }
  }
}
