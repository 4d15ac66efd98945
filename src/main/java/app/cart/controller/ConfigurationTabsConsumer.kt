/*
 * Builds the data sheet's tab list from a loaded configuration. It stores the configuration on the
 * host state and moves the album server tab to the front. It then appends description items to the
 * state's selections, choosing them by each server tab's ordinal. Each item gets a running index,
 * starting with a divider at 0. Once the list is built, the host is told the configuration has
 * loaded.
 */
package app.cart.controller

import app.cart.adapter.FurnitureDescAdapter.DescriptionTabItem
import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import app.drawer.screens.DataSheetFragment
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer
import java.util.Objects

internal class ConfigurationTabsConsumer<T>(
  private val host: DataSheetFragment
) : Consumer<T> {
  /**
   * The value is cast to Configuration and must be non-null, or the furniture lookup throws.
   */
  override fun accept(configuration: T) {
    configuration as Configuration?
    host.state.configuration = configuration
    val furniture = configuration!!.furniture()
    val catalog = furniture.catalog()
    val furnitureDescriptionTabs = catalog.furnitureDescriptionTabs
    // If the current catalog description tabs contain the album tab,
    // put this tab at the first position
    if (furnitureDescriptionTabs.contains(FurnitureDescTabs.ServerTabs.ALBUM)) {
      furnitureDescriptionTabs.remove(FurnitureDescTabs.ServerTabs.ALBUM)
      furnitureDescriptionTabs.add(0, FurnitureDescTabs.ServerTabs.ALBUM)
    }

    // Add the first divider at position 0:
    val tabs = host.state.selections

    tabs.add(DescriptionTabItem(FurnitureDescTabs.DIVIDER, 0))

    // Next index to hand out; each add below uses it and then increments it, so indexes stay
    // contiguous. For example, ordinals 1 then 2, with no extra details but a description, give
    // DETAILS 1, FULL_DESC 2, DIVIDER 3.
    var numberOfTabs = 1

    if (furniture.mainPhoto() != null) {
      Objects.requireNonNull(host.state)
    }

    // Build the datasheet description; server tabs are matched by their declaration order
    for (tab in furnitureDescriptionTabs) {
      // Any ordinal outside 0 to 3 reports a displayed error for that tab and the loop continues
      // with the next tab.
      when (tab?.ordinal) {
        0 -> if (furniture.hasAlbum()) {
          tabs.add(DescriptionTabItem(FurnitureDescTabs.ALBUM, numberOfTabs++))
          tabs.add(DescriptionTabItem(FurnitureDescTabs.DIVIDER, numberOfTabs++))
        }
        1 -> tabs.add(DescriptionTabItem(FurnitureDescTabs.DETAILS, numberOfTabs++))
        2 -> {
          if (furniture.detailsCount() > 0) {
            tabs.add(DescriptionTabItem(FurnitureDescTabs.DETAILS_MORE, numberOfTabs++))
          }
          if (configuration.furniture().description() != null || configuration.hasCollection()) {
            tabs.add(DescriptionTabItem(FurnitureDescTabs.FULL_DESC, numberOfTabs++))
          }
          tabs.add(DescriptionTabItem(FurnitureDescTabs.DIVIDER, numberOfTabs++))
        }
        // This ordinal adds no item; it only marks the state as modified when a main photo exists.
        3 -> if (furniture.mainPhoto() != null) {
          host.state.modified = true
        }
        else -> host.activity!!.showError(
          ErrorReport(
            ReportType.DISPLAYED,
            IllegalArgumentException("ServerTab not handled : " + tab.name)
          )
        )
      }
    }

    host.onConfigurationLoaded()
  }
}
