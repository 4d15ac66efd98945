/*
 * Cancels every job across all keys of a job map that is not already cancelled, leaving the keys
 * in place.
 */
package app.configurator2

import kotlinx.coroutines.Job

object CancelAll : (MutableMap<Any, MutableList<Job>>) -> Unit {
    override fun invoke(map: MutableMap<Any, MutableList<Job>>) {
        if (map.values.isNotEmpty()) {
            // reduce appends each later list onto the first value list, so that list is changed in
            // place.
            map.values.reduce { first, second -> first.also { first.addAll(second) } }
                .forEach { job ->
                    if (!job.isCancelled) {
                        job.cancel()
                    }
                }
        }
    }
}
