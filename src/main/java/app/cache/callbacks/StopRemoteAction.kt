/*
 * After the start pipeline completes, asks the remote client to retry through its callback. A
 * missing callback, or a RemoteException from a dead client, is ignored.
 */
package app.cache.callbacks

import android.os.RemoteException
import io.reactivex.rxjava3.functions.Action

class StopRemoteAction @JvmOverloads constructor (val owner: DownloadTask) : Action {
    override fun run() {
        val cb = owner.service.callback
        cb?.let {
            try {
                it.onRetry()
            } catch (e: RemoteException) {
                // The client is dead.
            }
        }
    }
}
