/*
 * Runs batch scripts that screenshot, report on, export or save configurations from the catalog,
 * the current scene or a driver's product batches. setScript picks an ExecutionMode and opens or
 * closes the processing dialog, and runScript checks the app's permission for that mode, sets the
 * reference mode and invokes the action chosen for it. loadConfigurations turns a ScriptScope into
 * a Flowable of configurations, and processNextConfiguration takes them one at a time from
 * pendingConfigurations and loads each one. runScreenshotScript then takes a screenshot or, for
 * the dimension checker, measures the loaded object and moves on to the next configuration.
 * Non-fatal errors gather in errors, and finishScript either restarts runScript while the driver
 * still has products or writes the error report, closes the report stream and resets all shared
 * state.
 */
package app.configuration.loader

import app.configurator.ConfigurationSession.ChangeKind
import app.configuration.loading.unloading.DialogManager
import app.crash.report.CrashReport
import app.controller2.AppController
import app.dorraren.ConfiguratorController
import app.dorraren.ControllerHolder
import app.dorraren.DorraRen.ChooserTab
import app.dorraren.DorraRen.ChooserConfiguration
import app.dorraren.DorraRen.PartLoadingInfo
import app.configurator2.SubscriptionBag
import app.configurator2.ConfiguratorLoader
import app.configurator2.ScreenshotNamer
import com.badlogic.gdx.math.Vector3
import com.google.common.base.Throwables
import com.talrerel.osmose.core.model.application.FileStream
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.enums.references.ReferencesMode
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj
import app.common.Pair2
import app.data.cached.DataLayer
import app.configuration.loading.ConfigurationLoader.ConfigurationVariantsBuilder
import app.command.CommandFactory
import app.command.action.FovFactorCommand
import app.visualization.selection.EditRecorder
import gfx.math.vector3.Vector32
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import org.reactivestreams.Publisher
import java.io.File
import java.io.IOException
import java.util.LinkedHashSet
import kotlin.math.abs
import kotlin.math.max

/// Screenshot the whole catalog, and manage custom scripts.
class ScriptRunner : ControllerHolder() {

    /**
     * Each constant is a set of flags read by loadConfigurations. With usesDriver, furnitures come
     * from productLoader's current batch; otherwise allProducts picks the whole catalog or only
     * the current furniture. forAccessories, forPossibilities and forThemes choose the pipeline
     * branch in that order of precedence. With usesDriver, isDetailed is not read, because the
     * batch supplies the possibility and combinatorics options.
     */
    enum class ScriptScope(
            val allProducts: Boolean = false,
            val forAccessories: Boolean = false,
            val forLevel1Accessories: Boolean = false,
            val forPossibilities: Boolean = false,
            val forThemes: Boolean = false,
            val isDetailed: Boolean = false,
            val usesDriver: Boolean = false
    ) {
        /**
         * forLevel1Accessories is not a branch flag, so ALL_LEVEL_1_ACCESSORIES takes the default
         * furniture-to-configuration branch. Each resulting configuration is then expanded through
         * FurnitureLocationFilter.
         */
        ALL_ACCESSORIES(true, true, false, false, false, false, false),
        ALL_LEVEL_1_ACCESSORIES(true, false, true, false, false, false, false),

        /**
         * These scopes set no branch flag except forThemes or forPossibilities. For example,
         * ALL_FURNITURES ends in the default branch, which maps each catalog furniture to
         * configurations.
         */
        ALL_FURNITURES(true, false, false, false, false, false, false),
        ALL_FURNITURES_DETAILED(true, false, false, false, false, true, false),
        ALL_FURNITURE_THEMES(true, false, false, false, true, false, false),
        ALL_POSSIBILITIES(true, false, false, true, false, false, false),
        ALL_POSSIBILITIES_COMBINATORICS(true, false, false, true, false, true, false),

        /**
         * With allProducts and usesDriver both false, a scope without a branch flag yields the
         * scene's current configuration itself. Examples are CURRENT_FURNITURE and
         * CURRENT_LEVEL_1_ACCESSORIES. The other scopes here start from that configuration's
         * furniture only.
         */
        CURRENT_ACCESSORIES(false, true, false, false, false, false, false),
        CURRENT_FURNITURE(false, false, false, false, false, false, false),
        CURRENT_FURNITURE_DETAILED(false, false, false, false, false, true, false),
        CURRENT_FURNITURE_THEMES(false, false, false, false, true, false, false),
        CURRENT_LEVEL_1_ACCESSORIES(false, false, true, false, false, false, false),
        CURRENT_POSSIBILITIES(false, false, false, true, false, false, false),
        CURRENT_POSSIBILITIES_COMBINATORICS(false, false, false, true, false, true, false),

        /**
         * Driver scopes need a non-null productLoader that still has products, or
         * loadConfigurations fails its check.
         */
        DRIVER_ACCESSORIES(false, true, false, false, false, false, true),
        DRIVER_FURNITURE(false, false, false, false, false, false, true),
        DRIVER_FURNITURE_DETAILED(false, false, false, false, false, true, true),
        DRIVER_POSSIBILITIES(false, false, false, true, false, true, true),
        DRIVER_THEMES(false, false, false, false, true, false, true)
    }

    enum class ScriptType { ASYNCH_SCREENSHOT, SCRIPT }

    /**
     * readableName heads the error report written by finishScript. A non-null screenshot marks
     * modes that runScreenshotScript photographs and that ScreenshotNamer builds paths for.
     * convertToEmptyModels enables emptyModelPath.
     */
    enum class ExecutionMode(
            val readableName: String, val screenshot: ScreenshotNamer.ScreenshotType? = null, val loadsIn3D: Boolean = false,
            val convertToEmptyModels: Boolean = false
    ) {
        /**
         * Only this mode and SCREENSHOT_ACCESSORIES set convertToEmptyModels.
         */
        EXPORT_ACCESSORIES("Export accessories", null, false, true),
        EXPORT_CONFIFURATION("Export configurations", null, false, false),

        REPORT_CONFIGURATION_IDS("Create a report containing configuration ids", null, false, false),
        REPORT_THEMES("Create a report containing themes", null, false, false),
        /**
         * Among modes without a screenshot type, this is the only one processNextConfiguration
         * walks through the queue and runScreenshotScript handles.
         */
        REPORT_DIMENSION_CHECKER("Create a report about dimensions problems", null, true, false),
        REPORT_CONFIG_CHOICES("Create a report about config targets and config choices", null, false, false),
        REPORT_NO_CONFIGURATION("Create a report about configuration problems", null, false, false),
        REPORT_POSSIBILITIES("Create a report about possibilities", null, false, false),

        SAVE_PROJECT("Save the current project", null, false, false),
        /**
         * The screenshot type given here is passed to ScreenshotNamer when building paths and to
         * takeScreenshot.
         */
        SCREENSHOT_ACCESSORIES("Take a screenshot of accessories with an empty structure", ScreenshotNamer.ScreenshotType.AUTOMATIC_ACCESSORY, true, true),
        SCREENSHOT_FURNITURES("Take a screenshot of furnitures", ScreenshotNamer.ScreenshotType.AUTOMATIC_FURNITURE, true, false),
        SCREENSHOT_POSSIBILITIES("Take a screenshot of all the possibilities", ScreenshotNamer.ScreenshotType.AUTOMATIC_CONFIGURATION, true, false),
        SCREENSHOT_THEMES("Take a screenshot themes", ScreenshotNamer.ScreenshotType.AUTOMATIC_THEME, true, false)
    }

    /**
     * setScript(null) makes this false, and then processNextConfiguration and logNonFatalError do
     * nothing.
     */
    val isScreenshotActive: Boolean
        get() = ModelConfiguration.isScreenshotGenerator && script != null

    val namingMode: String
        get() {
            if (!isScreenshotActive) return "NAMING_DEFAULT"
            // Without a driver, or while no script is active, "NAMING_DEFAULT" is returned.
            return productLoader?.run { batch.screenshotNaming } ?: "NAMING_DEFAULT"
        }

    // ===============================================================
    // Shared attributes
    // ===============================================================

    var configuration: Configuration? = null
    /**
     * Set by processNextConfiguration for theme scopes and cleared for the others. It is read only
     * to describe the current target.
     */
    var theme: Theme? = null

    /**
     * The driver of batches and products. It is null for scopes that don't use it, and most
     * readers use a safe call. The driver branch of loadConfigurations and runScreenshotScript's
     * camera lookup are the exceptions.
     */
    var productLoader: ScriptReader? = null
    /**
     * finishScript reads this to restart runScript with the same scope, and
     * processNextConfiguration reads it to choose the theme path.
     */
    var scope: ScriptScope? = null
    /**
     * A queue that processNextConfiguration reads from the head. Its size feeds the
     * remaining-count label.
     */
    val pendingConfigurations: MutableList<Configuration> = ArrayList()

    /**
     * Passed to ConfiguratorLoader.loadConfigurator on each clean load of a configuration.
     */
    val configurationLoader = SubscriptionBag()
    /**
     * Non-fatal errors gathered during a run. They are written into the error report by
     * finishScript and then cleared.
     */
    val errors: MutableList<Pair2<String, Throwable>> = ArrayList()
    /**
     * Opened lazily by openReportStream and shared by every report line of a run. finishScript
     * closes it and sets it to null.
     */
    var report: FileStream? = null
    /**
     * Absolute paths already checked by the missing-screenshot filter. setScript clears them on
     * every start and stop, so a run checks each path at most once.
     */
    val processedScreenshotPaths: MutableSet<String> = LinkedHashSet()
    var script: ExecutionMode? = null

    /** Copies the given filters into the query. */
    fun fillRequest(
            query: ConfigurationVariantsBuilder, includedParts: List<String>?, strict: Boolean,
            excludedParts: List<String>?, includedOptions: List<String>?, excludedOptions: List<String>?
    ) {
        // The lists are appended to, never replaced, so a second call on the same query adds its
        // filters to the first. A null list leaves the query untouched.
        query.loadDefaultParts = strict
        if (includedParts != null) query.includedAccessoryReferences.addAll(includedParts)
        if (excludedParts != null) query.excludedAccessoryReferences.addAll(excludedParts)
        if (includedOptions != null) query.includedShadeReferences.addAll(includedOptions)
        if (excludedOptions != null) query.excludedShadeReferences.addAll(excludedOptions)
    }

    /**
     * Builds the stream of configurations to process for a scope. It first picks the source
     * furnitures and the shade and accessory options, taken from the driver's batch or from the
     * scope flags. It then maps the furnitures through one branch, optionally expands the results
     * into level-1 accessories and optionally keeps only those with a missing screenshot. Errors
     * raised while the stream is built, such as a driver with no products, are thrown to the
     * caller.
     */
    fun loadConfigurations(screen: ConfiguratorController, scope: ScriptScope, onlyMissingScreenshots: Boolean = false): Flowable<Configuration> {
        val currentConfiguration = screen.sceneController.currentState.getSingleConfiguration()
        var includedParts: List<String>? = null
        var excludedParts: List<String>? = null
        var strict = true
        var includedOptions: List<String>? = null
        var excludedOptions: List<String>? = null
        val forPossibilities: Boolean
        val detailed: Boolean
        val accessoriesForPossibilities: Boolean
        val accessoriesDetailed: Boolean
        val furnitures: Flowable<Furniture>
        if (scope.usesDriver) {
            val productLoader = this.productLoader!!
            // Errors from the product source are recorded without a target description and without
            // finishing. The current product is not skipped and processing does not advance.
            val nonFatalErrorHandler: (Throwable) -> Unit = { nonFatalError -> logNonFatalError(nonFatalError, false, false) }
            check(productLoader.hasNextProducts()) { "Make sure to check hasNextProducts before trying to load products" }
            // Skips batches with nothing to process. For example, if the current batch is empty
            // and two batches remain, nextBatch is called until one has products or the list runs
            // out.
            while (!productLoader.batch.hasProductsToProcess() && productLoader.batches.isNotEmpty()) {
                productLoader.nextBatch()
            }
            furnitures = if (productLoader.batch.hasProductsToProcess()) {
                val batch = productLoader.batch
                // Setting catalogRestricted below marks the batch as used. So a second call for
                // the same batch with an empty product list throws here instead of loading the
                // whole catalog again.
                if (batch.catalogRestricted && batch.products.isEmpty()) {
                    throw IllegalStateException("Make sure to check hasNextBatch before trying to load a batch")
                }
                batch.catalogRestricted = true
                // An empty product list means the whole catalog, passed through
                // ExcludedFurnitureFilter for this batch. Otherwise the listed references are
                // emitted from the computation scheduler, with emissions buffered when downstream
                // is slower.
                if (batch.products.isEmpty()) {
                    DataLayer.instance!!.furnitures.allFurnitures().filter(ExcludedFurnitureFilter(batch))
                } else {
                    Flowable.create<Furniture>(FurnitureReferenceSource(batch, nonFatalErrorHandler), BackpressureStrategy.BUFFER)
                            .subscribeOn(Schedulers.computation())
                }
            } else {
                Flowable.empty()
            }
            // In driver mode the batch, not the scope, decides possibilities, combinatorics and
            // the include and exclude filters.
            forPossibilities = this.productLoader!!.batch.includeShadePossibilities
            detailed = this.productLoader!!.batch.includeShadeCombinatorics
            includedParts = this.productLoader!!.batch.accessoriesToInclude
            strict = this.productLoader!!.batch.accessoriesIncludeDefaults
            excludedParts = this.productLoader!!.batch.accessoriesToExclude
            accessoriesForPossibilities = this.productLoader!!.batch.includeAccessoriesPossibilities
            accessoriesDetailed = this.productLoader!!.batch.includeAccessoriesCombinatorics
            includedOptions = this.productLoader!!.batch.shadesToInclude
            excludedOptions = this.productLoader!!.batch.shadesToExclude
        } else {
            furnitures = when {
                scope.allProducts -> DataLayer.instance!!.furnitures.allFurnitures()
                // Without a current configuration, a non-catalog scope yields no furnitures and so
                // no configurations.
                currentConfiguration != null -> Flowable.just(currentConfiguration.furniture())
                else -> Flowable.empty()
            }
            forPossibilities = scope.forPossibilities
            detailed = scope.isDetailed
            // Without a driver, accessories and shades use the same possibility and detail flags.
            accessoriesForPossibilities = scope.forPossibilities
            accessoriesDetailed = scope.isDetailed
        }

        var filterMissingScreenshots = onlyMissingScreenshots
        var configurations: Flowable<Configuration> = when {
            // strict is passed as the mapper's accessoryOptions argument.
            scope.forAccessories -> furnitures.flatMap(SimplestRequestMapper(this, forPossibilities,
                    includedParts, strict, excludedParts, includedOptions, excludedOptions))
            scope.forPossibilities -> furnitures.flatMap(CombinatoricsRequestMapper(this, accessoriesForPossibilities, accessoriesDetailed,
                    forPossibilities, detailed, includedParts, strict, excludedParts, includedOptions, excludedOptions))
            scope.forThemes -> furnitures.flatMap(FurnitureThemes).flatMap(ThemeConfigurations)
            // Current-only scopes with no branch flag process the single current configuration.
            // The missing-screenshot filter is turned off for them, so that configuration is kept
            // even if its screenshot exists.
            !scope.usesDriver && !scope.allProducts -> {
                filterMissingScreenshots = false
                if (currentConfiguration != null) Flowable.just(currentConfiguration) else Flowable.empty()
            }
            else -> furnitures.map(FurnitureConfigurations).flatMapSingle(LoadedConfigurations)
        }

        // Applied after the branch, so a level-1 scope also expands the single current
        // configuration of CURRENT_LEVEL_1_ACCESSORIES.
        if (scope.forLevel1Accessories) {
            configurations = configurations.flatMap(object : Function<Configuration, Publisher<Configuration>> {
                override fun apply(configuration: Configuration): Publisher<Configuration> =
                        DataLayer.instance!!.configurations.ConfigurationVariantsBuilder().build(FurnitureLocationFilter(configuration.furniture().id()))
            })
        }

        if (filterMissingScreenshots) {
            // Keeps only configurations with at least one screenshot file not processed yet and not on disk
            configurations = configurations.filter { configuration ->
                val script = this.script
                var missingScreenshot = false
                if (script != null) {
                    // Without a driver, one null suffix gives exactly one path per configuration.
                    val suffixes: Iterable<String?> = productLoader?.screenshotSuffixes() ?: listOf(null)
                    val locations = suffixes.map { suffix ->
                        val screenshotConfiguration = if (configuration.hasLoadedPredefinedProject()) {
                            configuration.predefinedProject().loadedProject.basicConfigurations().firstOrNull() ?: configuration
                        } else {
                            configuration
                        }
                        ScreenshotNamer.buildScreenshotPath(
                                script.screenshot!!,
                                screenshotConfiguration,
                                configuration,
                                namingMode,
                                if (isScreenshotActive) productLoader?.batch?.folder else null,
                                suffix,
                                false
                        )
                    }
                    // distinct drops duplicate paths, so two suffixes naming the same file are
                    // checked once.
                    for ((directory, fileName) in locations.distinct()) {
                        val screenshotsDirectory = Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS)
                        // A null directory puts the file directly in the screenshots folder.
                        val directoryFile = if (directory != null) File(screenshotsDirectory, directory) else File(screenshotsDirectory)
                        val file = File(directoryFile, fileName)
                        val absolutePath = file.absolutePath
                        // A path counts only the first time it is met in a run. If configurations
                        // A and B both map to one missing file, A is kept and B is dropped,
                        // because the path is already recorded when B is checked.
                        if (!processedScreenshotPaths.contains(absolutePath)) {
                            processedScreenshotPaths.add(absolutePath)
                            if (!file.exists()) missingScreenshot = true
                        }
                    }
                }
                // true keeps the configuration in the stream.
                missingScreenshot
            }
        }
        return configurations
    }

    /**
     * Returns a phrase with a leading space for callers to append directly after "for". For
     * example, a configuration of furniture Desk with id 7 and a theme Oak with id 3 give "
     * configuration Desk (7) , theme Oak (3)". With neither set, " an unknown item" is returned.
     */
    fun describeTarget(): String {
        val builder = StringBuilder(50)

        configuration?.let {
            if (builder.isNotEmpty()) builder.append(" ,")
            builder.append(" configuration ")
            builder.append(it.furniture().name())
            builder.append(" (")
            builder.append(it.furniture().id())
            builder.append(")")
        }
        theme?.let {
            if (builder.isNotEmpty()) builder.append(" ,")
            builder.append(" theme ")
            builder.append(it.name())
            builder.append(" (")
            builder.append(it.id())
            builder.append(")")
        }

        if (builder.isEmpty()) builder.append(" an unknown item")
        return builder.toString()
    }

    /**
     * With a driver in a screenshot mode, each pending configuration counts once per suffix, and
     * at least once when the suffix list is null or empty. For example, 3 pending, 2 suffixes, 10
     * unread products and 2 batches give "Remaining : 6 ( + 10 products) ( + 2 batches)". Without
     * a driver, only the pending count is shown.
     */
    fun updateRemainingLabel() {
        AppController.appImplementation().setProperty(
            productLoader?.run {
                val screenshotCount = if (script?.screenshot != null) max(1, screenshotSuffixes()?.size ?: 1) else 1
                var remaining = "Remaining : ${pendingConfigurations.size * screenshotCount}"
                remaining += when {
                    batch.products.isNotEmpty() -> " ( + ${batch.products.size} products)"
                    else -> ""
                }
                remaining += when {
                    batches.isNotEmpty() -> " ( + ${batches.size} batches)"
                    else -> ""
                }
                remaining
            } ?: "Remaining : ${pendingConfigurations.size}",
            false
        )
    }

    fun finishScript(screen: ConfiguratorController) {
        // While the driver still has products, the run continues with the same scope instead of
        // ending, so the reset below happens only after the last product. scope must still be set
        // at this point.
        if (productLoader?.hasNextProducts() == true) return runScript(screen, scope!!)

        // Reverses the reference mode set by runScript.
        Model.resetReferenceMode()

        script?.let {
            // When a script was running, an error report is written to the downloads folder even
            // when there were no errors.
            val errorFile = File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "TalrerelScript Error Report.txt"))
            val deletedErrorFile = when {
                errorFile.exists() -> when {
                    // If the old file can't be deleted, no new error report is written. The stream
                    // close and the state reset still happen.
                    errorFile.delete() == false -> run {
                        println("TalrerelScripts : Could not delete the old error report file")
                        false
                    }
                    else -> true
                }
                else -> true
            }

            if (deletedErrorFile) {
                val builder = StringBuilder(2000)
                builder.run {
                    if (errors.isEmpty()) {
                        append("No error occured during script : ")
                        append(it.readableName)
                    } else {
                        append(errors.size)
                        append(if (errors.size > 1) " errors" else " error")
                        append(" occured during script : ")
                        append(it.readableName)
                        errors.forEach { error ->
                            append('\n')
                            append('\n')
                            append(error.first)
                            append('\n')
                            append(when {
                                // Uses the exception's message when it is non-blank and the full
                                // stack trace otherwise.
                                error.second.localizedMessage?.isNotBlank() == true -> error.second.localizedMessage
                                else -> Throwables.getStackTraceAsString(error.second)
                            })
                        }
                    }
                }

                try {
                    Model.files().writeStringToFile(errorFile.absolutePath, builder.toString())
                } catch (e: Exception) {
                    // reportError also stops the script and shows a crash report, but finishScript
                    // still goes on to close the report stream and reset state.
                    reportError(screen, e)
                }
            }

            try {
                // report is set to null before close, so even when close throws, the stream is no
                // longer reachable from this runner.
                report?.let {
                    this.report = null
                    it.close()
                    AppController.appImplementation().setProperty("Report generated !", true)
                }
            } catch (e: Exception) {
                reportError(screen, e)
            }
        }

        // setScript(null) closes the processing dialog and clears processedScreenshotPaths.
        errors.clear()
        pendingConfigurations.clear()
        configuration = null
        theme = null
        setScript(screen, null)
        productLoader = null
    }

    /**
     * Gives a path only for an active script whose mode converts to empty models. An i3db path is
     * preferred over a g3dj path, and a blank value counts as unset.
     */
    val emptyModelPath: String?
        get() = when {
            !isScreenshotActive || script?.convertToEmptyModels != true -> null
            ModelConfiguration.ralralixEmptyI3db.isNotBlank() -> ModelConfiguration.ralralixEmptyI3db
            ModelConfiguration.ralralixEmptyG3dj.isNotBlank() -> ModelConfiguration.ralralixEmptyG3dj
            else -> null
        }

    /**
     * Reuses the open report if there is one. Otherwise it deletes any old report file and creates
     * a fresh stream, and onCreate runs only in that case. This way, for example, the dimension
     * header is written once per run and not once per configuration. Failing to delete the old
     * file throws IOException.
     */
    fun openReportStream(onCreate: ((report: FileStream) -> Unit)?): FileStream {
        val localReport = report ?: run {
            val reportFile = File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "TalrerelScript Report.txt"))
            if (reportFile.exists() && reportFile.delete() == false) throw IOException("TalrerelScripts : Could not delete the old report file")

            Model.files().createFileStream(reportFile.absolutePath).also { tmp -> onCreate?.invoke(tmp) }
        }
        report = localReport

        return localReport
    }

    fun runScreenshotScript(screen: ConfiguratorController) {
        val script = this.script ?: return
        var measuredDimensions: Vector3? = null
        if (script.screenshot != null) {
            // The camera comes from the driver's settings only when a driver exists. Instance ids
            // start at -1 and are replaced by the first project configuration whose accessories
            // contain the raw part location.
            val camera = productLoader?.let {
                val project: Project = screen.sceneController.currentState.project
                val settings = it.cameraSettings()
                settings.position.instanceId = -1L
                settings.position.partInstanceId = -1L
                if (settings.rawPartInstanceLocation != null) {
                    for (configuration in project.allConfigurations()) {
                        // Configurations without this part instance are skipped
                        try {
                            val instance: PartInstance = configuration.convert.rawLocationToPartInstance(
                                    Modifiable.ModifiableType.ACCESSORIES, settings.rawPartInstanceLocation)
                            settings.position.instanceId = configuration.instanceId()
                            settings.position.partInstanceId = instance.id()
                            break
                        } catch (e: Throwable) {
                        }
                    }
                }
                Pair(settings.position, settings.fieldOfView)
            }
            // Falls back to the configured default field of view when there is no driver.
            val fieldOfView = camera?.second ?: ModelConfiguration.cameraFOV
            val renderer = CommandFactory.instance
            // The field-of-view change is queued as a renderer command before the screenshot
            // request is made.
            val fieldOfViewCommand = FovFactorCommand(renderer.project)
            fieldOfViewCommand.factor = fieldOfView
            renderer.addCommand(fieldOfViewCommand)

            // Without a driver, the scene's initial camera is used.
            val cameraTarget = camera?.first ?: screen.sceneController.buildInitialCamera()
            val lighting = productLoader?.batch?.dimensionsMode ?: AppController.appImplementation().boundingBox
            screen.screenshotManager.takeScreenshot(script.screenshot, null, cameraTarget, lighting)
        } else if (script == ExecutionMode.REPORT_DIMENSION_CHECKER) {
            // Needs the configuration that processNextConfiguration has just loaded.
            val configuration = this.configuration!!
            val instanceId = configuration.instanceId()
            try {
                val composedObj: ComposedObj? = CommandFactory.instance.project.scene.findObjectById(instanceId)
                // If no scene object has the configuration's instance id, the measured size is
                // zero in every axis.
                val size = if (composedObj != null) composedObj.worldBoundingBox.bounds.size else Vector32(0f)
                measuredDimensions = Vector3(size.x, size.y, size.z)
            } catch (e: NullPointerException) {
            }
            // The furniture's z goes into the vector's y slot and its y into the z slot. Each slot
            // is then compared with the same slot of the measured box. Missing values count as 0.
            val serverDimensions = Vector3(
                    configuration.furniture().x?.toFloat() ?: 0f,
                    configuration.furniture().z?.toFloat() ?: 0f,
                    configuration.furniture().y?.toFloat() ?: 0f
            )

            // Scales the measured size by the catalog's measurement-system ordinal. Ordinal 0
            // multiplies by 0.0393701 and ordinal 1 by 0.1, so a 600 measured with ordinal 1
            // becomes 60. Any other system throws.
            when (configuration.requireCatalog().measurementSystem()?.ordinal) {
                0 -> measuredDimensions!!.scl(0.0393701f)
                1 -> measuredDimensions!!.scl(0.1f)
                else -> throw IllegalArgumentException("Unsupported measurement system : ${configuration.requireCatalog().measurementSystem()}")
            }

            val dimensionError = Vector3(
                    abs(measuredDimensions.x - serverDimensions.x),
                    abs(measuredDimensions.y - serverDimensions.y),
                    abs(measuredDimensions.z - serverDimensions.z)
            )
            val reportStream = openReportStream(DimensionReportHeader(configuration))

            // A configuration is reported when any axis differs by more than 10% of the server
            // value. For example, server x 100 and measured x 112 give an error of 12, which is
            // above 10. With a server value of 0, any nonzero difference is reported.
            if (dimensionError.x > serverDimensions.x * 0.1f || dimensionError.y > serverDimensions.y * 0.1f || dimensionError.z > serverDimensions.z * 0.1f) {
                reportStream.append(StringBuilder().run {
                    append(configuration.furniture().toString())
                    append(" :\n")
                    append("dimension server : ")
                    append(serverDimensions.toString())
                    append("\n")
                    append("dimension 3D     : ")
                    append(measuredDimensions.toString())
                    append("\n")
                    append("error            : ")
                    append(dimensionError.toString())
                    append("\n")
                    // A blank line separates entries while more configurations are pending.
                    if (pendingConfigurations.isNotEmpty()) append("\n")
                    toString()
                })
            }

            // The dimension checker moves straight to the next configuration. The screenshot
            // branch above does not.
            processNextConfiguration(screen)
        }
    }

    /**
     * Stops the script first, which closes the processing dialog and makes
     * processNextConfiguration a no-op. Then it shows the crash report.
     */
    fun reportError(screen: ConfiguratorController, e: Throwable) {
        setScript(screen, null)
        AppController.appImplementation().showError(CrashReport(CrashReport.ReportType.DISPLAYED, e, null).report)
    }

    /**
     * Ignored when no script is active. With finish, the current driver product is skipped and
     * processNextConfiguration is passed to withController to continue the run. Passing false for
     * both flags only records the error.
     */
    fun logNonFatalError(e: Throwable, withDescription: Boolean = true, finish: Boolean = true) {
        if (!isScreenshotActive) return

        when {
            withDescription -> println("TalrerelScripts : Non fatal error for${describeTarget()}")
            else -> println("TalrerelScripts : Non fatal error")
        }
        errors.add(
            when {
                withDescription -> Pair2("An error occured for${describeTarget()}: ", e)
                else -> Pair2("An error occured: ", e)
            }
        )

        if (finish) {
            productLoader?.skipCurrentProduct()
            withController { processNextConfiguration(it) }
        }
    }

    /**
     * script is null while the dialog is switched, so isScreenshotActive reads false during those
     * calls. The new mode is stored only at the end.
     */
    fun setScript(screen: ConfiguratorController, script: ExecutionMode?) {
        processedScreenshotPaths.clear()
        this.script = null
        when {
            script == null -> screen.dialogManager.closeDialog(DialogManager.DialogType.PROCESSING)
            else -> screen.dialogManager.openProcessingDialog(false)
        }
        this.script = script
    }

    /**
     * Does nothing unless the app runs as a screenshot generator. Any throwable, including the
     * IllegalArgumentException for a null script, goes to reportError, which stops the script.
     */
    fun runScript(screen: ConfiguratorController, scope: ScriptScope) {
        if (!ModelConfiguration.isScreenshotGenerator) return
        try {
            // The action for the mode is built before the permission check but runs only if the
            // check passes.
            val action: () -> Unit = when (script) {
                ExecutionMode.EXPORT_ACCESSORIES,
                ExecutionMode.EXPORT_CONFIFURATION -> ScopedScriptAction(0, this, screen, scope)
                ExecutionMode.REPORT_CONFIGURATION_IDS -> ScopedScriptAction(2, this, screen, scope)
                ExecutionMode.REPORT_THEMES -> ScopedScriptAction(3, this, screen, scope)
                ExecutionMode.REPORT_DIMENSION_CHECKER -> ScriptAction(0, this, screen)
                ExecutionMode.REPORT_CONFIG_CHOICES -> ScopedScriptAction(1, this, screen, scope)
                ExecutionMode.REPORT_NO_CONFIGURATION -> ScriptAction(1, this, screen)
                ExecutionMode.REPORT_POSSIBILITIES -> ScopedScriptAction(4, this, screen, scope)
                ExecutionMode.SAVE_PROJECT -> ScriptAction(2, this, screen)
                ExecutionMode.SCREENSHOT_ACCESSORIES,
                ExecutionMode.SCREENSHOT_FURNITURES,
                ExecutionMode.SCREENSHOT_POSSIBILITIES,
                ExecutionMode.SCREENSHOT_THEMES -> ScopedScriptAction(5, this, screen, scope)
                null -> throw IllegalArgumentException("Unsupported script $script")
            }
            // Saving requires a tablet, exports and screenshots require a read-only app, and
            // reports require saving to be enabled. If the check fails, the method returns without
            // a message and the reference mode is left unchanged.
            val allowed = when (script) {
                ExecutionMode.SAVE_PROJECT -> AppController.appImplementation().isTablet
                ExecutionMode.EXPORT_ACCESSORIES,
                ExecutionMode.EXPORT_CONFIFURATION,
                ExecutionMode.SCREENSHOT_ACCESSORIES,
                ExecutionMode.SCREENSHOT_FURNITURES,
                ExecutionMode.SCREENSHOT_POSSIBILITIES,
                ExecutionMode.SCREENSHOT_THEMES -> AppController.appImplementation().isReadOnly
                else -> AppController.appImplementation().isSaveEnabled
            }
            if (!allowed) return
            // Uses the batch's reference mode when a driver exists and DEFAULT otherwise.
            // finishScript resets it.
            Model.setReferenceMode(productLoader?.run { batch.referencesMode } ?: ReferencesMode.DEFAULT)
            action()
        } catch (e: Throwable) {
            reportError(screen, e)
        }
    }

    fun processNextConfiguration(screen: ConfiguratorController) {
        if (!this.isScreenshotActive) return

        // These modes are not driven configuration by configuration, so this method does nothing
        // for them.
        when (script) {
            ExecutionMode.EXPORT_ACCESSORIES,
            ExecutionMode.EXPORT_CONFIFURATION,
            ExecutionMode.REPORT_CONFIGURATION_IDS,
            ExecutionMode.REPORT_THEMES,
            ExecutionMode.REPORT_CONFIG_CHOICES,
            ExecutionMode.REPORT_NO_CONFIGURATION,
            ExecutionMode.REPORT_POSSIBILITIES,
            ExecutionMode.SAVE_PROJECT -> return
            ExecutionMode.REPORT_DIMENSION_CHECKER,
            ExecutionMode.SCREENSHOT_ACCESSORIES,
            ExecutionMode.SCREENSHOT_FURNITURES,
            ExecutionMode.SCREENSHOT_POSSIBILITIES,
            ExecutionMode.SCREENSHOT_THEMES -> {
                // An empty queue ends the run, or restarts it for the driver's next products
                // through finishScript.
                if (pendingConfigurations.isEmpty()) return finishScript(screen)
                updateRemainingLabel()

                val configuration = pendingConfigurations[0]
                // When the driver keeps the current configuration, the head stays queued. The next
                // call then finds it equal to this.configuration and re-runs the screenshot
                // without reloading.
                if (productLoader?.keepsCurrentConfiguration() != true) pendingConfigurations.removeAt(0)

                // An already loaded configuration is not loaded again.
                if (this.configuration == configuration) return runScreenshotScript(screen)
                this.configuration = configuration

                println("TalrerelScripts : Will load${describeTarget()}")
                val currentConfiguration = screen.sceneController.currentState.getSingleConfiguration()
                // For theme scopes, when the scene already shows the same furniture, the theme is
                // applied as an item to the current configuration instead of doing a clean load.
                if (scope?.forThemes == true) {
                    val theme = configuration.themeInstance().theme()
                    this.theme = theme
                    if (theme != null && currentConfiguration != null) {
                        val child: CategoryChild? = currentConfiguration.furniture()
                        if (child != null && child.id() == configuration.furniture().id()) {
                            val partLoadingInfo = PartLoadingInfo(
                                    configuration.instanceId(),
                                    EditRecorder.ChangeType.POI_CLASSIC,
                                    PartLoadingInfo.TargetType.CONFIGURATION
                            )
                            screen.dorraRen.applyItem(DorraRenItem(theme),
                                    ChooserConfiguration(
                                            ChooserTab.THEMES,
                                            emptyList(),
                                            null,
                                            partLoadingInfo
                                    ),
                                    AutoApplyMode.DEFAULT
                            )
                            return
                        }
                    }
                } else theme = null

                // Otherwise the configuration is loaded from scratch, and
                // ConfigurationLoadedCallback receives the result.
                ConfiguratorLoader.loadConfigurator(configurationLoader, configuration, ChangeKind.CLEAN_LOAD_CONFIG, ConfigurationLoadedCallback(this))
                return
            }
            else -> Unit
        }
        throw IllegalArgumentException("Unsupported script type : $script")
    }

    /** Builds the variants of each furniture in the simplest accessory mode, with the driver's filters. */
    class SimplestRequestMapper(
            val owner: ScriptRunner, val includeShades: Boolean,
            val includedAccessories: List<String>?, val accessoryOptions: Boolean, val excludedAccessories: List<String>?,
            val includedShades: List<String>?, val excludedShades: List<String>?
    ) : Function<Furniture, Publisher<Configuration>> {
        /**
         * A new builder is made for each furniture. flatMap merges the variants of all furnitures
         * into one stream, so their order may interleave.
         */
        override fun apply(furniture: Furniture): Publisher<Configuration> =
                DataLayer.instance!!.configurations.ConfigurationVariantsBuilder().build(FurnitureShadesBuilder(this, furniture))
    }

    /** Builds the possible variants of each furniture: accessories and shades, combined when asked. */
    class CombinatoricsRequestMapper(
            val owner: ScriptRunner, val includeAccessories: Boolean, val combineAccessories: Boolean,
            val includeShades: Boolean, val combineShades: Boolean,
            val includedAccessories: List<String>?, val accessoryOptions: Boolean, val excludedAccessories: List<String>?,
            val includedShades: List<String>?, val excludedShades: List<String>?
    ) : Function<Furniture, Publisher<Configuration>> {
        /**
         * accessoryOptions receives the strict flag from loadConfigurations. The combine flags
         * come from the batch for driver scopes and from isDetailed otherwise.
         */
        override fun apply(furniture: Furniture): Publisher<Configuration> =
                DataLayer.instance!!.configurations.ConfigurationVariantsBuilder().build(FurnitureAccessoriesBuilder(this, furniture))
    }

    companion object {
        /** The key of the running script's subscription in [configurationLoader]. */
        const val SCRIPT_KEY = "ScriptRunnerKey"
    }
}
