/*
 * Loads project files and turns catalogs, company settings and session state into a Mode3d and a
 * render mode. loadProject parses a JSON project file into exactly one Project.
 * downloadPredefinedProject drives PredefinedProjectDownload through a SubscriptionBag and routes
 * the result or failure to the caller. resolveMode picks the app's mode, falling back to the first
 * catalog's or the company's visualization mode, then lets session and environment override it.
 * readConfiguration and the download use replaceWith keys, so a new call disposes the previous one
 * under the same key.
 */
package app.configurator2

import com.google.common.io.Files
import app.configurator.ConfigurationSession
import app.export.json.project.base.ProjectJsonReader
import app.controller2.AppController
import app.crash.report.CrashReport
import app.errors.ApplicationException
import app.errors.DomainException
import app.errors.MessageException
import app.common.json.JsonParser
import app.core.common.data.database.AppDatabaseHolder
import app.cache.tables2.CompanyTable
import app.cache.database.DatabaseCache
import app.data.cached.DataLayerManager
import app.targets.errors.QueryException
import app.configuration.loading.ProjectData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.ui.render.RenderModeManager.RenderMode
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import java.nio.charset.Charset

/**
 * Loads projects and resolves the 3D modes to use.
 */
object ProjectLoader {

    /**
     * Loads a project from a project file.
     * @param project project file.
     * @return Loaded project.
     */
    @Throws(Exception::class)
    fun loadProject(project: File, predefinedProject: Configuration?): Project {
        // Reads the whole file with the platform default charset before parsing.
        val jsonElement = JsonParser.parse(
            Files.asByteSource(project).asCharSource(Charset.defaultCharset()).read()
        )
        val projectReader = ProjectJsonReader(jsonElement)

        // Data layer reading from the parsed file
        val controller = AppController.instance!!
        // A DataLayerManager built over the reader serves the parsed JSON as its projects data
        // layer.
        val server = DataLayerManager(projectReader, controller)
        val dataLayer = server.getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData

        // Load the project
        val projects = dataLayer.queryProjects(null, false, null)
        // Anything other than exactly one project, including none, is rejected with a
        // QueryException that names the count.
        if (projects.size != 1) throw QueryException(
            buildString {
                append("Extracted ")
                append(projects.size)
                append(" projects from json file !")
            }
        )
        return projects[0].also { project ->
            if (predefinedProject != null) {
                project.allConfigurations()
                    .forEach { it.predefinedProjectOrigin = predefinedProject.furniture() }
            }
        }
    }

    fun readConfiguration(
        id: Long,
        lift: ParametricInformation?,
        subscription: SubscriptionBag,
        onSuccess: Consumer<Configuration>,
        onError: Consumer<Throwable>
    ) {

        // Replacing under one key disposes any earlier configuration read that is still in flight.
        subscription.replaceWith("ConfigurationReading") {
            DataLayerManager
                .instance!!
                .configurations
                .loadConfigurationFlowable(id, lift)
                .subscribeOn(AppController.appImplementation.mainThreadScheduler())
                .subscribe(onSuccess, onError)
        }
    }

    fun visualizationModeOf(catalog: Catalog): Mode3d {
        var visualizationMode = catalog.visualizationMode
        // USE_COMPANY_VALUE defers to the visualization mode of the company that owns the catalog.
        if (visualizationMode == Mode3d.USE_COMPANY_VALUE) {
            val companies = AppDatabaseHolder
                .instance!!
                .preferences
                .getCache(DatabaseCache.CacheType.COMPANIES) as CompanyTable
            val company =
                companies.findByCatalog(catalog)
            // Throws a NullPointerException if no company matches the catalog.
            visualizationMode = company!!.visualizationMode
        }
        return visualizationMode
    }

    /**
     * Ordinals 0 and 1, and any ordinal above 12, fall back to RENDER_MODE_VIEWER, so reordering
     * Mode3d changes this mapping.
     */
    fun renderModeOf(mode: Mode3d): RenderMode {
        // Mapped by position of the mode in Mode3d
        return when (mode.ordinal) {
            2 -> RenderMode.RENDER_MODE_AR
            3, 4, 5 -> RenderMode.RENDER_MODE_FREEZE
            6 -> RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER
            7 -> RenderMode.RENDER_MODE_LINE_EDITOR
            8 -> RenderMode.RENDER_MODE_EDITOR
            9 -> RenderMode.RENDER_MODE_Y_UP_EDITION
            10 -> RenderMode.RENDER_MODE_VIEWER
            11, 12 -> RenderMode.RENDER_MODE_WHITE_PAGE_EDITOR
            else -> RenderMode.RENDER_MODE_VIEWER
        }
    }

    fun resolveMode(state: ConfigurationSession): Mode3d {
        // Precedence, lowest first: the app mode (or the catalog-derived mode for SERVER_DEFAULT),
        // then the session mode, then the environment's required mode.
        var mode3d: Mode3d = AppController.appImplementation.mode3d
        if (mode3d == Mode3d.SERVER_DEFAULT) {
            var catalog: Catalog? = null
            // The first configuration with a catalog wins. If none has one, findCatalog(false) is
            // asked, and with no catalog at all the mode becomes VIEWER.
            for (configuration in state.project.allConfigurations()) {
                catalog = configuration.catalog()
                if (catalog != null) {
                    break
                }
            }
            if (catalog == null) catalog = DataLayerManager
                .instance!!
                .catalogs
                .findCatalog(false)

            mode3d = if (catalog == null) Mode3d.VIEWER else visualizationModeOf(catalog)
        }
        // A session mode, when set, overrides the resolved default.
        state.mode3d?.let { mode3d = it }

        val requiredMode =
            state.project.environment().type().required3dMode()
        // The environment type's required mode overrides everything else.
        if (requiredMode != null) mode3d = requiredMode
        return mode3d
    }

    /**
     * Download a predefined project file.
     *
     * @param onSuccess A callback to consume the loaded predefined project, or null if the configuration
     * has no predefined project.
     * @param onError A callback to consume an error if the predefined project could not be loaded.
     */
    fun downloadPredefinedProject(
        subscription: SubscriptionBag,
        configuration: Configuration,
        onSuccess: Consumer<Project?>,
        onError: Consumer<Throwable>
    ) {
        // ErrorHandler shows errors to the user before they reach onError.
        val downstream = ErrorHandler(onError)

        // Receives the downloaded configuration. A loaded predefined project goes to onSuccess,
        // and no predefined project gives onSuccess(null). A predefined project that failed to
        // load goes to onError directly as a MessageException, without ErrorHandler's display.
        val configurationDownstream = Consumer<Any> { o ->
            val downloadedConfiguration = o as Configuration
            if (downloadedConfiguration.hasLoadedPredefinedProject()) {
                onSuccess.accept(downloadedConfiguration.predefinedProject().loadedProject)
            } else {
                if (configuration.predefinedProject() == null) {
                    onSuccess.accept(null)
                } else {
                    onError.accept(
                        MessageException("No connection when trying to download predefined project file")
                    )
                }
            }
        }
        // Only a configuration with a predefined project starts a download; otherwise the result
        // is delivered synchronously.
        if (configuration.predefinedProject() != null) {
            subscription.replaceWith(
                "ProjectDownload",
                PredefinedProjectDownload(
                    configuration,
                    configurationDownstream,
                    downstream,
                    subscription
                )
            )
        } else configurationDownstream.accept(configuration)
    }

    /**
     * Shows each error as a displayed crash report, then passes it on to externalHandler.
     */
    class ErrorHandler(val externalHandler: Consumer<in Throwable>) : Consumer<Any> {

        override fun accept(error: Any) {
            val e = error as Throwable
            val report = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, e)
            var message: Strings? = null
            // This is an exact class comparison, so subclasses of these exceptions get no specific
            // message.
            val c = e.javaClass
            if (c == ApplicationException::class.java) {
                // An app-update error is displayed with reporting disabled.
                report.reportEnabled = false
                message = Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE
            } else if (c == DomainException::class.java) {
                message = Strings.ERROR_PROJECT_VERSION_UNREADABLE
            } else if (c == QueryException::class.java) {
                message = Strings.ERROR_PROJECT_INVALID
            }
            // Only the three matched classes replace the report message.
            if (message != null) report.message = Model.instance().text(message)
            AppController.appImplementation.showError(report)
            externalHandler.accept(e)
        }
    }
}
