package app.cache.callbacks

import com.talrerel.osmose.android.services.CacheService

/**
 * The download run as a whole, as its end-of-download callbacks see it: the service that runs it.
 */
class FullDownloadContext(val service: CacheService)
