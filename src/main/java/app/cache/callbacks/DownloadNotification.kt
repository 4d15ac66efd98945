package app.cache.callbacks

import android.app.Service
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Beware, not thread-safe.
 */
class DownloadNotification(context: Context) {

    /**
     * Null means no progress notification is active; showProgress rebuilds it.
     */
    var builder: NotificationCompat.Builder? = null
        private set
    private var isForeground = false

    init {
        // Notification channels exist only from API 26; the id must match the builder's channel.
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(
                "talrerel_download_channel", context.getFlavorString(R.string.download_status),
                NotificationManager.IMPORTANCE_LOW
            )
            // Register the channel with the system
            getNotificationManager(context).createNotificationChannel(channel)
        }

        // Clears notifications left by an earlier run of this app.
        getNotificationManager(context).cancelAll()
    }

    /**
     * @param context : Service context.
     */
    fun dismiss(context: Service, force: Boolean) {
        // force makes it stop foreground even when not flagged; the notification is removed only
        // if flagged foreground.
        if (isForeground || force) {
            stopForeground(context, isForeground)
        }
        isForeground = false
        synchronized(this) {
            builder = null
        }
    }

    /**
     * Initializes this notification.<br></br>
     * **Thread safe.**
     *
     * @param context      : Service context.
     * @param notifMessage : Message to be set to notification.
     */
    fun startForeground(context: Service, notifMessage: String) {
        // Built outside the lock; only the builder swap and the startForeground call are guarded.
        val launcherIntent = PendingIntent.getActivity(
            context, 0, Intent(context, SplashScreenActivity::class.java), 0
        )
        synchronized(this) {
            // The PendingIntent to launch our activity if the user selects this notification
            builder = NotificationCompat.Builder(context, "talrerel_download_channel")
                .setSmallIcon(R.mipmap.ic_stat_launcher)
                .setAutoCancel(false)
                .setOngoing(true)
                .setProgress(1000, 0, false)
                .setContentTitle(notifMessage)
                .setContentIntent(launcherIntent)
            // Id 1 is shared with every other notify and cancel here, so each update replaces one
            // notification.
            context.startForeground(1, builder!!.build())
        }
    }

    /**
     * Sets this flag to true if the notification is part of a foreground service.
     */
    fun setForeground(foreground: Boolean) {
        // Not synchronized; callers set it from their own thread.
        isForeground = foreground
    }

    /**
     * @return The notification manager.
     */
    fun getNotificationManager(context: Context?): NotificationManager {
        // A null context fails the cast with an exception rather than returning null.
        return context
            ?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Stops this service from foreground priority.
     *
     * @param removeNotification : `true` to also remove the notification.
     * @see Service.stopForeground
     */
    fun stopForeground(service: Service, removeNotification: Boolean) {
        if (Build.VERSION.SDK_INT >= 24) {
            // DETACH keeps the notification after leaving foreground; REMOVE drops it.
            var flags = Service.STOP_FOREGROUND_DETACH
            if (removeNotification) {
                flags = Service.STOP_FOREGROUND_REMOVE
            }
            service.stopForeground(flags)
        } else {
            // Older versions only offer the boolean overload.
            service.stopForeground(removeNotification)
        }
        if (removeNotification) {
            // Also cancelled by id so the notification goes away on every API path.
            getNotificationManager(service).cancel(1)
        }
    }

    fun showProgress(context: Service, textTitle: String, sizeKey: String?, progress: Int) {
        // Set before the lock, so a later dismiss removes the notification.
        isForeground = true
        synchronized(this) {
            // The first update, or the first after dismiss, promotes the service to foreground.
            if (null == builder) {
                startForeground(context, textTitle)
            }

            builder
                ?.setContentTitle(textTitle)
                ?.setProgress(1000, (progress).toInt(), false)
                ?.setContentText(sizeKey)
                ?.setAutoCancel(false)
                ?.setOngoing(true)

            getNotificationManager(context).notify(1, builder!!.build())
        }
    }
}
