package app.configurator2

import kotlinx.coroutines.Job

/** Removes [job] from the jobs kept under [key] once it completes. */
internal class RemovalOnErrorHandler(
    private val keyedJobs : KeyedJobs,
    private val key : Any,
    private val job : Job
) : (Throwable?) -> Unit {
    override fun invoke(throwable : Throwable?) {
        // The job is removed whether it completed normally, failed or was cancelled. Its key may
        // already have no entry, so the null-safe call skips it.
        keyedJobs.update { it[key]?.remove(job) }
    }
}
