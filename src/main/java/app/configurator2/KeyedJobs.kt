package app.configurator2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Keep track of coroutine jobs keyed by multiple arbitrary keys.
 *
 * Allow to launch jobs for a particular key, and several jobs per key.
 * Then cancel job for given key.
 */
class KeyedJobs(val scope: CoroutineScope) {
    /**
     * Guarded by synchronized(jobs) in update; change the map only through update.
     */
    val jobs = hashMapOf<Any, MutableList<Job>>()

    class LaunchJob(
        val dispatcher: CoroutineDispatcher,
        val job: suspend CoroutineScope.() -> Unit
    ) : (CoroutineScope) -> Job {
        override fun invoke(scope: CoroutineScope): Job {
            return scope.launch(dispatcher) { job() }
        }
    }

    /**
     * Removes the key and cancels its jobs; an unknown key does nothing.
     */
    class CancelKey(val key: Any) : (MutableMap<Any, MutableList<Job>>) -> Unit {
        override fun invoke(map: MutableMap<Any, MutableList<Job>>) {
            val entry = map.remove(key)
                ?: return

            entry.forEach { job ->
                if (!job.isCancelled) {
                    job.cancel()
                }
            }
        }
    }

    /**
     * Runs action while holding the lock on jobs, so map changes are serialized with each other.
     */
    fun update(action: (MutableMap<Any, MutableList<Job>>) -> Unit) {
        synchronized(jobs) {
            action.invoke(jobs)
        }
    }

    /**
     * Starts an untracked job that cancel cannot stop.
     */
    fun launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) {
        scope.launch(context, block = block)
    }

    /**
     * Cancels any jobs already running under key before starting the new one, so each key keeps
     * one live job.
     */
    fun launchKeyed(key: Any, dispatcher: CoroutineDispatcher, job: suspend CoroutineScope.() -> Unit) {
        update(KeyedLaunch(this, key, LaunchJob(dispatcher, job)))
    }

    fun cancel(key: Any) {
        update(CancelKey(key))
    }

    /** Cancels the jobs of every key. */
    fun cancelAll() {
        update { map -> map.keys.toList().forEach { CancelKey(it).invoke(map) } }
    }
}
