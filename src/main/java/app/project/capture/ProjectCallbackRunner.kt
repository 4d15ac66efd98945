package app.project.capture

import io.reactivex.rxjava3.functions.Action

/**
 * Completion action for a create task; passes the owner's project to its callback.
 */
class ProjectCallbackRunner(val owner: CreateProjectTask) :
    Action {
    override fun run() {
        // only call callback if set
        owner.callback?.call(owner.project)
    }
}
