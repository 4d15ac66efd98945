package com.talrerel.osmose.android.activities.fragments.datasheet

import android.view.View
import app.catalog.view.CatalogView
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Opens the request-info form of [furniture]; [formUrl] is the flavor's form address, whose
 * placeholders the catalog fills. Throws if the catalog view is gone.
 */
class RequestInfoListener(
    private val catalogView: CatalogView?,
    private val furniture: Furniture,
    private val formUrl: String,
) : (View) -> Unit {
    override fun invoke(view: View) {
        catalogView!!.requestInformation(furniture, formUrl)
    }
}
