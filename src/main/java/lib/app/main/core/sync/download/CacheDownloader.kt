package lib.app.main.core.sync.download

/** The endpoints of a download run and the storing of their data (infoOf, downloadApi, postProcess). */
typealias CacheDownloader = app.api.calls.DownloadEndpoints
