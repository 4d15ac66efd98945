package app.recap

import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.upload.QuoteSpi
import d.a.a.b.a.lifecycle.BasePresenter
import java.io.File

/**
 * Presenter with no view payload. It only exposes the cart url of the catalogs.
 */
class RecapCartUrl : BasePresenter(), RecapTypes {

    /** Cart url of the loaded catalogs, computed once and then cached. */
    val cartUrl: String get() = DataLayerManager.instance!!.catalogs.run {
        // After the first load, the stored query is returned without reloading. If the loaded
        // catalogs are empty, first() throws NoSuchElementException.
        if (isLoaded) lastQuery!!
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

    /** Cart url, as the configurator menu reads it. */
    val url: String? get() = cartUrl

    /** The SPI quote of the given recap items, as the map that the SPI service receives. */
    @Suppress("UNCHECKED_CAST")
    fun fullConfiguration(
        projects: List<*>,
        formResult: SenderFormResult,
        sessionToken: String,
        base64Encoder: (File) -> String
    ): Map<String, Any?> =
        QuoteSpi.fullConfiguration(projects as List<ProjectRecapView>, formResult, sessionToken, base64Encoder)
            .toSimpleMap()
}
