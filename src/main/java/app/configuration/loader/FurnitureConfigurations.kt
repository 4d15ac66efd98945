/*
 * Maps each furniture to its configuration, loaded by id through the data layer with null as the
 * second argument.
 */
package app.configuration.loader

import app.data.cached.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Function

/**
 * Loads the full default configuration of each furniture.
 */
object FurnitureConfigurations : Function<Furniture, Configuration> {
    /**
     * apply returns the loaded Configuration itself, so the calling thread waits for the load;
     * instance!! throws NullPointerException without a DataLayer.
     */
    override fun apply(furniture: Furniture): Configuration =
            DataLayer.instance!!.configurations.loadConfigurationTimed(furniture.id(), null)
}
