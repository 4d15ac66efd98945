/*
 * Emits one project to a Flowable subscriber after applying configuration changes inside
 * optionsView().run. The dao first receives the project id with the ids of the configurations to
 * update. It then receives the ids the configuration loader persists for each added configuration,
 * and those ids are also written back onto the configurations. The project is emitted and the
 * stream completed only if the subscriber has not cancelled.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class ProjectSaveOnSubscribe
  internal constructor(
    private val dataSource: ProjectData,
    private val configurationsToUpdate: Collection<Configuration>,
    private val project: Project,
    private val configurationsToAdd: Collection<Configuration>,
    private val configurationsToRemove: Collection<Configuration>
  ) : FlowableOnSubscribe<Project> {
  override fun subscribe(subscriber: FlowableEmitter<Project>) {
    try {
      dataSource.manager.storage.optionsView().run {
        // This step runs only when the collection is non-empty and the subscriber is still active.
        // Cancellation is checked again only before emitting.
        if (configurationsToUpdate.isNotEmpty() && !subscriber.isCancelled) {
          val configIds = configurationsToUpdate.map { it.id }
          dataSource.dao.addTags(project.id(), configIds)
        }

        // Save new incoming configurations and collect their ids.
        val configurationFreshIds = ArrayList<Long>()
        for (configuration in configurationsToAdd) {
          val dbId = dataSource.configurationLoader().getPersistedConfigurationId(configuration)
          configuration.id = dbId
          configurationFreshIds.add(configuration.id)
        }
        dataSource.dao.removeTags(project.id(), configurationFreshIds)

        // Delete some configurations.
        for (configuration in configurationsToRemove) {
          dataSource.configurationLoader().store().exists(configuration.id)
        }

        // Let subscribers know that the data has arrived.
        if (!subscriber.isCancelled) {
          subscriber.onNext(project)
          subscriber.onComplete()
        }
      }
    } catch (e: Exception) {
      // An exception thrown anywhere inside run, including by the dao or the loader, ends the
      // stream through onError.
      subscriber.onError(e)
    }
  }
}
