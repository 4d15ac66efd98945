package app.project.capture

import io.reactivex.rxjava3.functions.Consumer

/** Update real project ID upon its creation. */
class ProjectIdSetter(val owner: CreateProjectTask) : Consumer<Long> {
    /**
     * Throws if the emitted id is null, leaving the project id unchanged.
     */
    override fun accept(databaseId: Long?) {
        owner.project.id = databaseId!!
    }
}
