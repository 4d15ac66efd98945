/*
 * Runs when the download stream reports its result. On true, it clears the service's download and
 * post-processing flags, resets the stored download size and mode, and then tells the remote
 * client through its callback. If that call succeeds, the progress notification is dismissed. If
 * there is no callback, or the call throws RemoteException, a final "complete" notification is
 * posted and the service stops itself.
 */
package app.cache.callbacks

import android.os.RemoteException
import app.configurator3.getFlavorString
import app.parameters.AppParameters
import app.preferences.AppPreferences
import com.talrerel.osmose.android.jcbordelet.R
import io.reactivex.rxjava3.functions.Consumer

class DownloadCompleteConsumer @JvmOverloads constructor(
    val owner: FullDownloadContext
) : Consumer<Boolean> {
    @Throws(Throwable::class)
    override fun accept(complete: Boolean) {
        if (complete) {
            val service = owner.service
            service.apply {
                setDownloading(false)
                hasApiStep = false
                inPostProcess = false
                postProcessing = false
                resetState()
                AppPreferences.instance.setDownloadSizeId(0)

                AppParameters.setDownloadMode(applicationContext, null)
            }

            val cb = service.callback
            var successBroadcast = false

            // If we have a callback, use it
            if (null != cb) {
                try {
                    cb.onStarted()
                    successBroadcast = true
                } catch (e: RemoteException) {
                    // The client is unavailable, use local notifications
                    successBroadcast = false
                }
            }

            // If the callback fails, fallback to normal notifications
            if (successBroadcast) {
                // With force TRUE the service always leaves the foreground, but the notification
                // is removed only if the helper still marks itself as foreground.
                service.notificationHelper!!.dismiss(
                    service,
                    java.lang.Boolean.TRUE
                )
            } else {
                // No callback
                val notificationHelper =
                    service.notificationHelper
                notificationHelper!!.setForeground(java.lang.Boolean.FALSE)
                // The helper also replaces its builder under its own lock, so the lock is held
                // while the builder is reused here.
                synchronized(notificationHelper) {

                    notificationHelper.builder?.apply {
                        setContentTitle(service.getFlavorString(R.string.download_complete))
                        setContentText("")
                        // The maximum and the current value are both 1000, so the bar shows as
                        // full.
                        setProgress(1000, 1000, false)
                        setAutoCancel(true)


                        setOngoing(false)

                        // ID 1 is the same ID that startForeground uses, so this replaces the
                        // ongoing progress notification instead of adding a second one.
                        notificationHelper.getNotificationManager(service)
                            .notify(1, notificationHelper.builder!!.build())
                    }
                }
                // Passing false keeps the completed notification visible after the service leaves
                // the foreground.
                notificationHelper.stopForeground(service, false)

                // Shut down the service.
                service.stopSelf()
            }
        }
    }
}
