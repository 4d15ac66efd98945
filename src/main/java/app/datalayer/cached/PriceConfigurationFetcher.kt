/*
 * Loads one price configuration by id as a function object. invoke reads the first matching row
 * from the owner's price configuration storage and builds the configuration from the id and the
 * parsed variable and application columns. When no row exists, it throws NullPointerException
 * naming the id.
 */
package app.datalayer.cached

import com.talrerel.osmose.core.model.enums.prices.Application
import com.talrerel.osmose.core.model.enums.prices.Variable
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration

internal class PriceConfigurationFetcher(
    private val owner: PriceConfigurationData,
    private val configurationId: Long
) : () -> PriceConfiguration {
    override fun invoke(): PriceConfiguration = owner.manager.storage.catalogView()
        .priceConfigurations().loadProduct(configurationId).use { cursor ->
            if (cursor.moveToNext()) {
                PriceConfiguration(
                    cursor.getLong(0),
                    Variable.fromValue(cursor.getString(1)),
                    Application.fromValue(cursor.getString(2))
                )
            } else {
                null
            }
        } ?: throw NullPointerException(
        "Cannot find price configuration for id $configurationId"
    )
}
