package app.data.cached

/**
 * Wraps the manager so the manager can be handed on as this owner.
 */
class DataLayerOwner(val instance: DataLayerManager)
