package app.cache.callbacks

class DownloadStarter @JvmOverloads constructor(val owner: DownloadTask): Runnable {
    override fun run() {
        owner.service.stopDownload(true)
        val waitTime: Long = 700
        val dlDuration = System.currentTimeMillis() - owner.startTime
        // Wait at least the minimum duration before clearing the flag
        if (dlDuration < waitTime) {
            try {
                // Sleeps only the remainder, e.g. started 200 ms ago gives a 500 ms sleep; an
                // interrupt just ends the wait early.
                Thread.sleep(waitTime - dlDuration)
            } catch (e: InterruptedException) {
                // Ignore
            }
        }
        owner.service.loggedOut = false
    }
}
