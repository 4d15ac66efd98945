/*
 * Maps each furniture to a publisher of its configuration, loaded by id through the data layer,
 * for use with a flattening operator.
 */
package app.configuration.loader

import app.data.cached.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * Loads the default configuration of each furniture, whose themes are then listed by
 * [ThemeConfigurations].
 */
object FurnitureThemes : Function<Furniture, Publisher<Configuration>> {
    /**
     * Returns a Flowable rather than a loaded Configuration, so the stream waits for the load, not
     * apply; instance!! throws NullPointerException without a DataLayer.
     */
    override fun apply(furniture: Furniture): Publisher<Configuration> =
            DataLayer.instance!!.configurations.loadConfigurationFlowable(furniture.id(), null)
}
