package app.dorraren

/**
 * Only resets the refresher; it loads nothing.
 */
object ConfigurationRefresher : (StorageManager) -> Unit {
    override fun invoke(manager: StorageManager) {
        manager.refresher.reset()
    }
}
