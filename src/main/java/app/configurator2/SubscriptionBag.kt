/*
 * Groups RxJava disposables under caller-chosen keys, so one operation can be cancelled and
 * restarted, or everything disposed together. Every method locks the map, and replaceWith also
 * locks the group, so changes from different threads don't interleave.
 */
package app.configurator2

import io.reactivex.rxjava3.disposables.Disposable
import java.util.ArrayList
import java.util.HashMap

class SubscriptionBag {
    /**
     * Groups are created lazily, and only dispose or disposeAll remove them.
     */
    val subscriptions: MutableMap<Any, MutableList<Disposable>> = HashMap()
    fun add(key: Any, subscription: Disposable) {
        synchronized(subscriptions) {
            var group = subscriptions[key]
            if (group == null) {
                group = ArrayList()
                subscriptions[key] = group
            }
            group.add(subscription)
        }
    }

    /**
     * Disposes the subscriptions stored under key, then appends subscription.
     */
    fun replaceWith(key: Any, subscription: () -> Disposable) {
        synchronized(subscriptions) {
            var group = subscriptions[key]
            if (group == null) {
                group = ArrayList()
                subscriptions[key] = group
            }
            synchronized(group) {
                for (disposable in group) {
                    if (!disposable.isDisposed) disposable.dispose()
                }
                group.clear()
                // The factory is invoked only after the old subscriptions are disposed, so the new
                // work starts with nothing else live under the key.
                group.add(subscription())
            }
        }
    }

    /**
     * Like add and replaceWith, this locks the map.
     */
    fun dispose(key: Any) {
        synchronized(subscriptions) {
            // An unknown key is ignored.
            if (subscriptions.containsKey(key)) {
                val disposables = subscriptions[key]
                for (disposable in disposables!!) {
                    if (!disposable.isDisposed) disposable.dispose()
                }
                subscriptions.remove(key)
            }
        }
    }

    /**
     * Also locks the map; a concurrent add waits until this has finished.
     */
    fun disposeAll() {
        synchronized(subscriptions) {
            for (disposables in subscriptions.values) {
                for (disposable in disposables) {
                    if (!disposable.isDisposed) disposable.dispose()
                }
            }
            // Clearing leaves the bag reusable, and later add calls create fresh groups.
            subscriptions.clear()
        }
    }
}
