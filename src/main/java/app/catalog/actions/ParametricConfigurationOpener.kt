/*
 * Decides how to open an emitted configuration. A parametric configuration that lacks its
 * parametric information opens the catalog screen in parametric-dimensions mode. Any other
 * configuration goes to traditionalOpener. errorCallback runs after either branch.
 */
package app.catalog.actions

import android.app.Activity
import app.core.common.data.database.AppDatabaseHolder
import app.cache.tables2.CompanyTable
import app.cache.database.DatabaseCache.CacheType
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer

class ParametricConfigurationOpener(
    private val activity: Activity,
    private val endAction: CatalogItem.CatalogItemAction,
    private val traditionalOpener: (Configuration) -> Unit,
    private val errorCallback: (() -> Unit)?
) : Consumer<Configuration>
{
    override fun accept(configuration: Configuration) {
        // Only parametric configurations without their parametric information take this branch.
        // The company is looked up in the companies cache by the furniture's catalog.
        if (configuration.isParametric && !configuration.hasParametricInformation()) {
            val catalog = configuration.furniture().catalog()
            val companyTable = AppDatabaseHolder.instance!!.preferences
                .getCache(CacheType.COMPANIES) as CompanyTable
            val company = companyTable.findByCatalog(catalog)
            // The starting pair is keyed by the furniture id and carries the received
            // configuration.
            val initialPair = CatalogItem.ConfigurationPair(configuration.furniture().id()).apply {
                this.configuration = configuration
            }
            val parametricConfig = configuration.furniture().parametricConfiguration()
            val catalogItem = CatalogItem(
                CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS,
                catalog,
                company,
                null,
                null,
                initialPair,
                null,
                parametricConfig,
                endAction
            )
            // The item's other positional arguments are passed as null; endAction is handed
            // through unchanged.
            CatalogActivity.startCatalog(activity, catalogItem)
        } else {
            traditionalOpener(configuration)
        }
        // Runs whenever it is set, after either branch, not only on failures.
        errorCallback?.invoke()
    }
}
