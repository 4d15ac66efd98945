/*
 * Keeps at most one Disposable per key. register disposes the previous one before calling task, so
 * the old subscription stops before the new one starts, all under the object's lock.
 */
package lib.app.main.core.sync.tasks

import io.reactivex.rxjava3.disposables.Disposable

/**
 * The running subscriptions of the catalogue download, one per key: registering a task under a key
 * disposes the one it replaces, and [clear] disposes them all.
 */
class TaskRegistry {
    private val tasks = HashMap<Any, Disposable>()

    @Synchronized
    fun register(key: Any, task: () -> Disposable) {
        tasks.remove(key)?.dispose()
        tasks[key] = task()
    }

    @Synchronized
    fun clear() {
        tasks.values.forEach { it.dispose() }
        tasks.clear()
    }
}
