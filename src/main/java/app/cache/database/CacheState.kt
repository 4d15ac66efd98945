package app.cache.database

/** Current state of the cache.  */
enum class CacheState(val isUsable: Boolean) {
    /**
     * Only OK and REFRESH_RECOMMANDED are usable.
     */
    EMPTY(false),
    FILES_TO_DOWNLOAD(false),
    NEEDS_POST_PROCESS(false),
    OK(true),
    OUTDATED(false),
    REFRESH_RECOMMANDED(true);
}
