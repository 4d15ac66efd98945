package app.dorraren

import io.reactivex.rxjava3.functions.Consumer

/**
 * Forwards a Throwable to the owning subscriber's controller (onError shows it); kind must be 0 or 1.
 */
class DisplayErrorConsumer<T>(private val kind: Int, private val parent: Any?) : Consumer<T> {

    override fun accept(value: T) {
        if (kind != 0 && kind != 1) {
            throw NullPointerException()
        }
        val throwable = value as Throwable
        (parent as ConfiguratorSubscriber).owner.onError(throwable)
    }
}
