package app.data.cached

/**
 * Wraps the manager so the manager can be handed on as this owner.
 */
class DataLayerOwner(val instance: DataLayerManager) {
    /** The manager's data layers, reached through this owner. */
    val dataLayers: DataLayerManager
        get() = instance
}
