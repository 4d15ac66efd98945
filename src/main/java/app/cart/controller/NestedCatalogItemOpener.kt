/*
 * Carries one catalog item from NestedCatalogItemConsumer to the UI thread; the activity is looked
 * up only when the runnable runs, through the consumer's host chain.
 */
package app.cart.controller

import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

internal class NestedCatalogItemOpener(
  private val owner: NestedCatalogItemConsumer,
  private val catalogItem: CatalogItem
) :
  Runnable {
  /**
   * Opens the catalog screen for the item. It is posted to the UI thread by NestedCatalogItemConsumer.
   */
  override fun run() {
    CatalogActivity.startCatalog(owner.host.host.activity!!, catalogItem)
  }
}
