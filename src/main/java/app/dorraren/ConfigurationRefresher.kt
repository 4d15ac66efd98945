/*
 * Resets the controller's refresher when invoked; as an object, one shared instance serves all
 * callers.
 */
package app.dorraren

object ConfigurationRefresher : (ConfiguratorController) -> Unit {
    override fun invoke(manager: ConfiguratorController) {
        manager.refresher.reset()
    }
}
