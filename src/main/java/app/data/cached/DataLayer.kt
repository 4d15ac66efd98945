/*
 * clearCache calls reset, so subclasses override reset to drop cached values; the companion's
 * instance rereads DataLayerManager.instance on each access and may be null.
 */
package app.data.cached

/**
 * A data layer whose cached values are cleared by [reset]; [instance] is the manager of all layers.
 */
abstract class DataLayer(instance: DataLayerManager) : AbstractDataLayer(instance) {

    /** Clears the values this layer keeps in memory. */
    open fun reset() {}

    override fun clearCache() = reset()

    companion object {
        val instance: DataLayerManager?
            get() = DataLayerManager.instance
    }
}
