/*
 * Replaces all jobs under one key with a single newly launched job. KeyedJobs.launchKeyed runs it
 * through update, which holds the lock on the map.
 */
package app.configurator2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class KeyedLaunch(
    val owner: KeyedJobs,
    val key: Any,
    val job: (CoroutineScope) -> Job
) : (MutableMap<Any, MutableList<Job>>) -> Unit {
    override fun invoke(map: MutableMap<Any, MutableList<Job>>) {
        val existingJobs = map.getOrPut(key) { mutableListOf() }
        existingJobs.forEach { job ->
            if (!job.isCancelled) {
                job.cancel()
            }
        }
        existingJobs.clear()

        val startedJob = job(owner.scope)
        // Through update, map is owner.jobs, so the new job joins the list cleared above.
        owner.jobs.getOrPut(key) { mutableListOf() }.also { it.add(startedJob) }

        startedJob.invokeOnCompletion(RemovalOnErrorHandler(owner, key, startedJob))
    }
}
