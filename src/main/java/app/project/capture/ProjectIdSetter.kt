package app.project.capture

import io.reactivex.rxjava3.functions.Consumer

/** Update real project ID upon its creation. */
class ProjectIdSetter(val owner: CreateProjectTask) : Consumer<Long> {
    /**
     * Stores the id the database gave the new project.
     */
    override fun accept(databaseId: Long) {
        owner.project.setId(databaseId)
    }
}
