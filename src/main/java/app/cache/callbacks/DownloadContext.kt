package app.cache.callbacks

import app.api.calls.EndpointCalls
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.osmose.android.services.CacheService

/**
 * One endpoint step of a download, as its callbacks see it: the service that runs it, the calls of
 * the endpoint being downloaded and the download mode the step belongs to.
 */
class DownloadContext(
    val service: CacheService,
    val task: EndpointCalls,
    val mode: SplashscreenDownloadMode
)
