/*
 * Holds the creating manager, which can also be read through manager; clearCache does nothing
 * unless a subclass overrides it.
 */
package app.data.cached

/**
 * Base of every layer; instance is the manager that created it and is used to reach other layers.
 */
abstract class AbstractDataLayer(val instance: DataLayerManager) {
    /** The manager that created this layer. */
    val manager: DataLayerManager
        get() = instance

    open fun clearCache() {}
}
