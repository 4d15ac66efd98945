package app.cart.controller

import app.cart.adapter.FurnitureDescAdapter.DescriptionTabItem
import app.controller.NavigationScreen
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Screen of a furniture's datasheet: holds the configuration shown and the description tabs built
 * from it ([ConfigurationTabsConsumer]), and tells its listeners once they are built.
 */
class DatasheetFragment2(instanceKey: NavigationScreen.ScreenPlacement) : ActivityFragmentBase(instanceKey) {

    /** The configuration shown, its description tabs in display order, and whether its main photo shows. */
    class DatasheetState {
        var configuration: Configuration? = null
        val tabItems = ArrayList<DescriptionTabItem>()
        var mainPhotoShown = false
    }

    /** Told once the configuration's description tabs are built. */
    interface DatasheetListener {
        fun onConfigurationLoaded()
    }

    class Listeners {
        val items = HashSet<DatasheetListener>()
    }

    val datasheetState = DatasheetState()

    val listeners = Listeners()
}
