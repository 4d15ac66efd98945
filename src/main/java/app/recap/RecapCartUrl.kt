package app.recap

import app.data.cached.DataLayerManager
import d.a.a.b.a.lifecycle.BasePresenter

/**
 * Presenter with no view payload. It only exposes the cart url of the catalogs.
 */
class RecapCartUrl : BasePresenter<Void>(), RecapTypes {

    /** Cart url of the loaded catalogs, computed once and then cached. */
    fun getCartUrl(): String = DataLayerManager.instance!!.catalogs.run {
        // After the first load, the stored query is returned without reloading. If the loaded
        // catalogs are empty, first() throws NoSuchElementException.
        if (isLoaded) lastQuery
        else loadCatalogs(false)
            .map { it.cartUrl }
            .distinct()
            .first()
            .also {
                // Both fields are set together, so the cached branch is only taken when lastQuery
                // holds a value.
                lastQuery = it
                isLoaded = true
            }
    }
}
