package app.data.cached

/**
 * Data layer for the links between dressings and their themes; the theme results are read
 * through the manager's catalog views.
 */
class DressingThemeLinkData(instance: DataLayerManager) : AbstractDataLayer(instance)
