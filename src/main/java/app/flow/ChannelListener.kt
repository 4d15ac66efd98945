package app.flow

import app.rx.Observer
import kotlinx.coroutines.channels.SendChannel

class ChannelListener<T>(private val channel: SendChannel<T>) : Observer<T> {
    override fun onComplete() {
        // Completion closes the channel, which ends collection of the flow normally.
        channel.close()
    }

    override fun onNext(value: T) {
        // A full channel returns a failure here without suspending, so the Observer callback never
        // blocks.
        channel.trySend(value) // the value is dropped when the channel has no room
    }

}
