package app.dorraren

/**
 * A subscription made for the configurator [owner]: its project-save callback
 * ([ProjectSaveConsumer]) and its error consumer ([DisplayErrorConsumer]) act on the owner.
 */
class ConfiguratorSubscriber(val owner: ConfiguratorController)
