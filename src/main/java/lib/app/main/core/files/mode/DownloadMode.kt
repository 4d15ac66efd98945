package lib.app.main.core.files.mode

/** Which documents a download fetches. */
typealias DownloadMode = app.targets.loader.DataRequirement
