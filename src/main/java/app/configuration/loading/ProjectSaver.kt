/*
 * Wraps a tag rewrite for one project as a FlowableOnSubscribe. Inside the store's run block, it
 * persists each configuration's id, rewrites the project's tags from those ids, and then emits the
 * project once and completes.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.objects.runtime.Project

import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class ProjectSaver(val generator: ProjectData,
                   val project: Project) : FlowableOnSubscribe<Project> {

    /**
     * Cancellation ends the id loop early and suppresses emission, but removeTags still runs with
     * the ids gathered so far. Any exception reaches onError.
     */
    override fun subscribe(it: FlowableEmitter<Project>) {
        try {
            generator.manager.storage.optionsView().run {
                generator.dao.addTags(project.id(), emptyList())
                val shouldUpdate: MutableList<Long> = mutableListOf()
                val iterator = project.allConfigurations().iterator()
                while (iterator.hasNext() && !it.isCancelled) {
                    val config = iterator.next()
                    config.id = generator.configurationLoader().getPersistedConfigurationId(config)
                    shouldUpdate.add(config.id)
                }
                generator.dao.removeTags(project.id(), shouldUpdate)
                if (!it.isCancelled) {
                    it.onNext(project)
                    it.onComplete()
                }
            }
        } catch (ex: Exception) {
            it.onError(ex)
        }
    }
}
