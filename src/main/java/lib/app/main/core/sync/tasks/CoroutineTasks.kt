/*
 * Tracks the jobs it launches in scope so that cancelJobs can cancel them all. Both methods are
 * synchronized, and each launch first drops inactive jobs so the list holds only live ones.
 */
package lib.app.main.core.sync.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Coroutines of the catalogue download, started in [scope] and cancelled together. */
class CoroutineTasks(val scope: CoroutineScope) {
    private val jobs = ArrayList<Job>()

    @Synchronized
    fun launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
        jobs.removeAll { !it.isActive }
        return scope.launch(context, block = block).also { jobs.add(it) }
    }

    @Synchronized
    fun cancelJobs() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }
}
