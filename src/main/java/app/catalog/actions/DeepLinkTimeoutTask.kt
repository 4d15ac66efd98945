/*
 * Waits six seconds, then reports a timeout with an IllegalStateException if the AppOpeningManager
 * reached through the launcher's callback has not flagged a received deep link. Any throwable,
 * including cancellation during the delay, is only printed.
 */
package app.catalog.actions

import kotlinx.coroutines.delay

class DeepLinkTimeoutTask(private val manager: DeepLinkLauncher) {

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    suspend operator fun invoke() {
        try {
            delay(6000)
            if (!manager.deepLinkManager.appOpeningManager.deepLinkReceived) {
                manager.deepLinkManager.appOpeningManager.onDeepLinkTimeout(
                    null,
                    IllegalStateException("No deep link received before timeout.")
                )
            }
        } catch (error: Throwable) {
            error.printStackTrace()
        }
    }
}
