package app.dorraren

import app.configurator.ConfigurationSession

/**
 * What [ProjectLoadAction] opens in [owner]: the [session] when there is one, else the stored
 * project [projectId] (or, without it, the first stored project).
 */
class ProjectLoadState(
    val owner: ConfiguratorController,
    val session: ConfigurationSession?,
    val projectId: String?
)
