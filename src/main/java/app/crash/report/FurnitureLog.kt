/*
 * Logs a furniture's name and id under a "Furniture" header. If the furniture has a catalog, it
 * adds a "Catalogue" header and a catalog line in the same layout CatalogLog uses. A null
 * furniture logs nothing.
 */
package app.crash.report

import app.configurator3.addHeader
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Furniture to log details
 */
class FurnitureLog(private val furniture: Furniture?) : (MutableList<String>) -> Unit {
    override fun invoke(log: MutableList<String>) {
        furniture?.let {
            addHeader(log, "Furniture")
            // For example, a furniture named Door with id 17 gives the title "Door (17)".
            val title = "${it.name()} (${it.id()})"
            log.add(title)

            // Inside this block `it` refers to the catalog rather than the furniture, so the id
            // and the company id printed below are the catalog's own.
            it.catalog()?.let {
                addHeader(log, "Catalogue")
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
}
