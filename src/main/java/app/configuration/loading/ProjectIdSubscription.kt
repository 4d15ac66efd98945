package app.configuration.loading

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class ProjectIdSubscription<T>(
    private val repository: ProjectData,
    private val project: Project
) : FlowableOnSubscribe<Long> {
    /**
     * Saves the project as the hidden main project. Saving and emitting run inside one
     * transaction; any exception from either is delivered as onError.
     */
    override fun subscribe(subscriber: FlowableEmitter<Long>) {
        try {
            repository.manager.storage.optionsView().run {
                repository.saveProject(project, shouldShare = false, clone = true)
                // A cancelled subscriber gets neither the id nor completion, but the save still
                // happens.
                if (!subscriber.isCancelled) {
                    subscriber.onNext(project.id())
                    subscriber.onComplete()
                }
            }
        } catch (exception: Exception) {
            subscriber.onError(exception)
        }
    }
}
