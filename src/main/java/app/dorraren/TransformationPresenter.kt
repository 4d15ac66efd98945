package app.dorraren

/**
 * Presents the transformations reported by the scene (moved configurations and accessories) to
 * the configurator: its [TransformationConsumer] applies them through [outer].
 */
class TransformationPresenter(val outer: ConfiguratorController)
