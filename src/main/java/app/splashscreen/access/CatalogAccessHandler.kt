/*
 * Acts on a chosen catalogue access: it saves the access through DownloadEndpoints, finishes the
 * owner and then asks the owner's view to open the catalogue.
 */
package app.splashscreen.access

import app.api.calls.DownloadEndpoints
import app.catalog.access.CatalogAccess

/**
 * Sélection d'un accès catalogue puis ouverture du catalogue
 */
class CatalogAccessHandler(private val owner: SplashscreenCatalogAccess) : (CatalogAccess) -> Unit {
  override operator fun invoke(catalogAccess: CatalogAccess) {
    DownloadEndpoints.saveSecondaryUserId(catalogAccess)
    owner.finish()
    owner.view.openCatalog()
  }
}
