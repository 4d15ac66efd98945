package app.datalayer.cached

import app.data.cached.DataLayer2
import app.data.cached.DataLayerManager

/**
 * Data layer obtained by readTheme for access to the assembly theme link storage.
 */
class AssemblyThemeLinkLoader(instance: DataLayerManager) : DataLayer2(instance)
