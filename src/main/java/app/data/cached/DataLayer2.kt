package app.data.cached

/**
 * Base of every layer; instance is the manager that created it and is used to reach other layers.
 */
abstract class DataLayer2(val instance: DataLayerManager) {
    open fun reset2() {}
}
