/*
 * Typed data layer that readTheme fetches to reach catalog storage for theme links.
 */
package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager

class AssemblyThemeLinkLoader(instance: DataLayerManager) : AbstractDataLayer(instance)
