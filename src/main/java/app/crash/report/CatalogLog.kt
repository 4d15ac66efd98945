/*
 * Appends a catalog's details to a crash log list. A null catalog adds nothing. Otherwise it adds
 * a "Catalogue" header and then one line giving name, id and company id.
 */
package app.crash.report

import app.configurator3.addHeader
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * Dumps catalog content
 */
class CatalogLog(private val catalog: Catalog?) : (MutableList<String>) -> Unit {
    override fun invoke(log: MutableList<String>) {
        catalog?.let {
            addHeader(log, "Catalogue")
            // For example, a catalog named Kitchen with id 5 and companyId 3 produces "Kitchen (
            // id:5, entreprise:3)".
            val catalogData = StringBuilder(it.name)
                    .append(" ( id:")
                    .append(it.id)
                    .append(", entreprise:")
                    .append(it.companyId)
                    .append(")")
                    .toString()
            log.add(catalogData)
        }
    }
}
