/*
 * Wraps a parsed project JSON and throws on construction unless its "project_export_version" is
 * exactly 1: versions above 1 raise ApplicationException and versions below 1 raise
 * DomainException. It also acts as a ViewFactory. The catalog view comes from the global database
 * module, and the options view is a JsonStorageProvider over this reader.
 */
package app.export.json.project.base

import app.catalog.view2.CatalogView
import app.catalog.view2.OptionsView
import app.catalog.view2.ViewFactory
import app.common.json.Element
import app.core.common.data.database.DatabaseModule
import app.errors.ApplicationException
import app.errors.DomainException
import app.export.json.project.JsonStorageProvider

/* Reads an exported project json and checks its export version
 */
class ProjectJsonReader(val json: Element) : ViewFactory {
    /**
     * If the version child is null, the !! throws NullPointerException before the range check
     * runs.
     */
    val version: Int = json.getIntChild("project_export_version")!!

    init {
        if (version > 1) {
            throw ApplicationException(
                "Trying to read a project with version $version, highest supported version is 1"
            )
        }
        if (version < 1) {
            throw DomainException(
                "Trying to read a project with version $version, lowest supported version is 1"
            )
        }
    }

    override fun catalogView(): CatalogView {
        val module =
            DatabaseModule.instance!!
        return module.configurationStore
    }

    override fun optionsView(): OptionsView {
        return JsonStorageProvider(this)
    }
}
