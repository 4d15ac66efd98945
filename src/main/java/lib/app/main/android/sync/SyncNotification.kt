package lib.app.main.android.sync

/** The progress notification of the catalogue download. */
typealias SyncNotification = app.cache.callbacks.DownloadNotification
