/*
 * Prepares a variants builder. The pipeline's transform runs first, and then the mode, fast-load,
 * initialized and excluded-reference settings are forced, so these four always override whatever
 * the transform set.
 */
package app.configuration.loading

class ConfigurationSetup(
    private val pipeline: ConfigurationPipeline
) : (ConfigurationLoader.ConfigurationVariantsBuilder) -> Unit {
    override fun invoke(builder: ConfigurationLoader.ConfigurationVariantsBuilder) {
        pipeline.transform(builder)
        builder.accessoryMode =
            ConfigurationLoader.AccessoryMode.SIMPLEST
        builder.fastLoad = true
        builder.initialized = false
        builder.excludedAccessoryReferences.clear()
    }

}
