/*
 * Drives the 3D configurator's loading cycle. A new configuration session goes through
 * setPendingState, which cancels any big load in flight and marks LOADING_DATA. updateScene then
 * picks the 3D mode and the capture, removes displayed configurations and starts the model
 * commands, and onStateLoaded or the error handlers close the load. Part edits go through addPart
 * and removePart, which wrap their work in RxJava Singles queued in pendingOperations, where only
 * the head runs and each finish launches the next. The state field and loadingCount are shared by
 * every path: handlers read the count to decide whether to settle into a resting state through
 * refreshState.
 */
package app.configuration.loading.unloading

import app.binary.Bm3ModelData
import app.command.CommandFactory
import app.command.ModelUtils
import app.command.commands.CaptureCommand
import app.common.CommonUtils
import app.common.Pair2
import app.controller2.AppController
import app.dorraren.ConfiguratorController
import app.dorraren.ControllerHolder
import app.configuration.loading.project.ProjectUpdateAction
import app.capture.actions.DraftImageLoader
import app.configuration.loader.ScriptDelay
import app.configuration.loader.ScriptRunner
import app.configurator.ConfiguratorMode
import app.configurator.ConfigurationSession
import app.configurator.SceneController
import app.crash.report.CrashReport
import app.controller2.AppImplementation.MenuSection
import app.data.cached.DataLayerManager
import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import app.crash.report.CrashReport.FurnitureListLog
import app.errors.ExactException
import app.errors.RethrownException
import app.metrics.load.ConfigurationMetrics
import app.metrics.load.LoadingEvent
import app.metrics.MetricsConfig
import app.configurator2.ProjectLoader
import app.project.cache.PartCache
import app.project.edit.PartAddingData
import app.project.edit.PartRemovingData
import app.project.edit.PreloadSet
import app.scene3d.CameraSetup
import furniture.exception.AccessoryNoSpaceException
import furniture.exception.AccessoryPlacementException
import furniture.exception.FurnitureNoSpaceException
import model.binary.StreamParams
import app.configurator3.AppHelpersKt
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonWriter
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.Capture
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import io.reactivex.rxjava3.core.Single
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.zip.ZipInputStream
import org.apache.commons.io.FileUtils

/**
 * Holds the loading state for the controller it is attached to; reset() detaches it by setting
 * controller to null after clearing the queue and counters.
 */
class ConfiguratorModel : ControllerHolder() {
    /**
     * Number of big loads still open. updateScene raises it to at least 1 before model commands
     * start, and onModelLoadError and onStateLoaded lower it; a value of zero or below means no
     * load is left, so handlers settle the state instead of staying in LOADING_IN_3D.
     */
    @JvmField
    var loadingCount = 0
    /**
     * Current phase of the loading cycle; addPart and removePart only proceed from DISPLAYED,
     * LOADING_PART_DATA or LOADING_PARTS_IN_3D.
     */
    @JvmField
    var state = LoadingState.ABSENT
    /**
     * Set back to NOT_LOADED by reset().
     */
    @JvmField
    var loadState = ModelLoadState.NOT_LOADED
    /**
     * FIFO of queued part operations, each paired with an optional callback run on finish or on
     * cancel; the head entry is the operation currently launched, and it leaves the queue only
     * when it finishes.
     */
    @JvmField
    val pendingOperations = ConcurrentLinkedQueue<Pair2<Single<*>, (() -> Unit)?>>()

    /**
     * Each phase carries three flags: whether any operation is running, whether a whole-project
     * load is running, and whether the pending session should be checked for products. For
     * example, LOADING_IN_3D is (true, true, false), while LOADING_PART_DATA is (true, false,
     * false).
     */
    enum class LoadingState(
        val isOperationInProgress: Boolean = false,
        val isBigLoadInProgress: Boolean = false,
        private val isPendingStateAvailable: Boolean = false
    ) {
        ABSENT,
        LOADING_DATA(true, true, true),
        WAITING_FOR_3D(true, true, true),
        LOADING_IN_3D(true, true, false),
        DISPLAYED,
        LOADING_PART_DATA(true),
        LOADING_PARTS_IN_3D(true);

        // For LOADING_DATA and WAITING_FOR_3D the answer comes from the pending session (true when
        // its project has basic configurations); every other phase returns its big-load flag, so
        // LOADING_IN_3D gives true and the part phases give false.
        fun areProductsCurrentlyLoading(state: SceneController): Boolean =
            if (isPendingStateAvailable) !state.pending.project.basicConfigurations().isEmpty() else isBigLoadInProgress
    }

    enum class ModelLoadState {
        NOT_LOADED,
        LOADED
    }

    /**
     * Keys under which the controller's data store holds the model-loading task (setPendingState)
     * and the current part operation (launchNextOperation).
     */
    enum class ModelLoadStep {
        MODELS,
        PARTS
    }

    /** Runs two callbacks one after the other, as [DoubleRunnable] calls them. */
    class ChainedCallbacks(val first: () -> Unit, val second: () -> Unit)

    /**
     * A failed load of the project's models (step 0) or parametric models (step 1): the load is
     * cancelled through [onModelLoadError] with the rooms it had taken out of the scene.
     */
    class LoadErrorHandler(
        private val step: Int,
        private val model: ConfiguratorModel,
        private val controller: ConfiguratorController,
        private val pendingState: ConfigurationSession,
        private val roomConfigurations: List<Configuration>
    ) : ModelUtils.ErrorCallback {
        /**
         * Every failure, whatever the step, goes through the same cancel path with the same error
         * text.
         */
        override fun onError(e: Exception) {
            model.onModelLoadError(controller, e, Strings.ERROR_ON_MODEL, pendingState, roomConfigurations)
        }
    }

    /**
     * Queues the loading of one part, or of a whole element when data.part is null, behind any
     * earlier part operations. The state check below rejects calls made while a whole-project load
     * is running or before anything is displayed.
     */
    fun addPart(controller: ConfiguratorController, data: PartAddingData, partsSupplier: () -> Any, pendingParts: List<*>) {
        val part = data.part
        val currentState = this.state
        // A rejected call is reported as a cache-loading error (both the 3D and the unloading
        // flags are false) and is not silenced.
        if (currentState !== LoadingState.DISPLAYED && currentState !== LoadingState.LOADING_PART_DATA && currentState !== LoadingState.LOADING_PARTS_IN_3D) {
            this.reportPartError(
                controller,
                IllegalStateException("ConfiguratorModel.addPart() called when state = " + this.state),
                data.config.instanceId(),
                if (part != null) listOf(part) else emptyList(),
                data.chooserItem,
                false,
                false,
                false
            )
        } else {
            // Set before the scene is told, so refreshState and the error paths see a part load in
            // progress.
            this.state = LoadingState.LOADING_PART_DATA
            if (part != null) {
                controller.sceneController.handlePartAction(
                    SceneController.PartAction.WILL_LOAD_FROM_CACHE,
                    data.config,
                    part,
                    data.chooserItem
                )
            } else {
                controller.sceneController.handleElementAction(
                    SceneController.PartAction.WILL_LOAD_FROM_CACHE,
                    data.config,
                    data.chooserItem
                )
            }

            // One shared set handed to the cancel action, the loader and both consumers; it starts
            // with data.part when there is one and stays empty for an element load.
            val parts = LinkedHashSet<BasePart<*>>()
            if (part != null) {
                parts.add(part)
                // With a part, a cache-loading Single is queued first, so it runs before the main
                // operation queued below; an element load skips this step.
                val cacheLoading = Single.create(PartCacheLoader(this, controller, data, part, pendingParts, true))
                this.enqueueOperation(controller, cacheLoading, null)
            }
            val onFinished = CancelLoadingAction(controller, parts, data)
            // The supplier runs when the queued Single is subscribed, so its work is delayed until
            // this operation reaches the head of the queue; onFinished is run when the operation
            // ends or when the queue is cancelled.
            val operation = Single.fromCallable(partsSupplier)
                .flatMap(PartsLoader<Any, Single<Any>>(this, controller, parts, data, part))
                .doOnSuccess(ModelsConsumer<Any>(this, data, parts))
                .doOnError(ErrorConsumer(this, data, parts))
            this.enqueueOperation(controller, operation, onFinished)
        }
    }

    /**
     * Falls back to a resting state only when no big load is open, so a removal failure during a
     * project load leaves that load's state alone; the selection is always cleared and the error
     * shown.
     */
    fun onRemoveError(controller: ConfiguratorController, e: Throwable) {
        if (this.loadingCount <= 0) {
            this.refreshState(controller)
        }
        controller.presenter.clearSelection()
        val report = ErrorReport(ReportType.DISPLAYED, e)
        report.message = Model.instance().text(Strings.ERROR_ON_MODEL_REMOVE)
        report.report()
    }

    fun onModelLoadError(
        controller: ConfiguratorController,
        e: Throwable,
        error: Strings,
        pendingState: ConfigurationSession,
        roomConfigurations: List<Configuration>
    ) {
        // The count is lowered before reportError, so the report sees the failed load as already
        // closed; if it drops to zero, the state settles and the loading indicator stops.
        this.loadingCount--
        this.reportError(controller, e, error)
        // A failure while resetting the draft is reported silently, so the room restoration below
        // still runs.
        try {
            controller.sceneController.resetDraft()
        } catch (cancelError: Exception) {
            ErrorReport(ReportType.SILENT, cancelError).report()
        }
        // For every room configuration taken out by the failed load, the displayed project's room
        // is hidden, and then the saved copies are reloaded in one call.
        for (configuration in roomConfigurations) {
            if (configuration.isRoom()) {
                controller.sceneController.displayed.project.hideRoomConfiguration()
            }
        }
        if (roomConfigurations.isNotEmpty()) {
            controller.reloadConfigurations(roomConfigurations)
        }
    }

    fun onPartLoadError(
        controller: ConfiguratorController,
        e: Throwable,
        configurationId: Long,
        parts: List<BasePart<*>>,
        chooserItem: DorraRenItem?
    ) {
        // Part load failures are reported as 3D loading errors (loadIn3d true, unloading false)
        // and are always shown.
        this.reportPartError(controller, e, configurationId, parts, chooserItem, true, false, false)
    }

    /**
     * Every queued callback, including the one of the operation currently running, is invoked
     * before the queue is cleared. Once the queue is empty, the running operation's finish finds
     * nothing to remove and launches nothing after it. The part cache is emptied and the state
     * goes back to ABSENT.
     */
    fun cancelPendingOperations() {
        for (pendingOperation in this.pendingOperations) {
            pendingOperation.second?.invoke()
        }
        this.pendingOperations.clear()
        this.updateRemainingLabel(IdleResetAction)
        PartCache.clear()
        this.state = LoadingState.ABSENT
    }

    @Throws(IOException::class)
    fun loadModels(controller: ConfiguratorController, models: List<Model3D<File>>) {
        // When the script runner supplies an empty-model path, models of the first two types are
        // adjusted before their files are read.
        val scriptRunner = controller.scriptRunner
        val emptyModelPath = scriptRunner.emptyModelPath
        if (emptyModelPath != null) {
            val emptyModelFile = File(emptyModelPath)
            for (model in models) {
                val type = model.type ?: continue
                // Model types are matched by declaration order
                when (type.ordinal) {
                    0 -> model.primary = emptyModelFile
                    1 -> if (model.groupId == -1L) {
                        // Models outside any group (groupId -1) get a zero position and an
                        // identity rotation.
                        model.pose = Model3D.Pose(Vector3(), Quaternion())
                    }
                }
            }
        }

        // Models with no primary file or no recognised extension are skipped; the others get
        // modelData filled from their file, so the model commands do not read from disk again.
        for (model in models) {
            val jsonFile = model.primary ?: continue
            val extension = AppHelpersKt.getFileExtension(jsonFile.absolutePath) ?: continue
            if ("i3db" == extension) {
                val i3dbFile = File(jsonFile.absolutePath)
                // The whole i3db file is read into memory, and a read failure is rethrown as
                // IllegalArgumentException so callers get one exception type for bad input.
                val inputStream = try {
                    ByteArrayInputStream(FileUtils.readFileToByteArray(i3dbFile))
                } catch (e: IOException) {
                    throw IllegalArgumentException("Cannot read i3db file", e)
                }

                val modelData = StreamParams<Any>("")
                modelData.stream = inputStream
                // The source folder is kept so resources referenced by the stream can be resolved
                // next to the i3db file.
                modelData.sourceFolder = i3dbFile.parentFile.absolutePath
                model.modelData = modelData
            } else if ("bm3" == extension) {
                val modelBinary = Bm3ModelData()
                // bm3 files are zip archives extracted into the shared TEMP directory, after which
                // its json, bin and pack files are picked up.
                val tmpFolder = File(Model.files().directoryFor(DirectoryType.TEMP))
                val zipFilePath = jsonFile.absolutePath
                val destDirectory = tmpFolder.absolutePath
                // 1024-byte copy buffer reused for every entry of the archive.
                val buffer = ByteArray(1024)

                val folder = File(destDirectory)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                // Trailing separator so that a sibling folder whose name starts with the same text
                // does not pass the prefix check below.
                val folderCanonicalPath = folder.canonicalPath + File.separator

                val zis = ZipInputStream(FileInputStream(zipFilePath))
                try {
                    // The loop stops at the first null entry; every entry is written to
                    // destDirectory plus its own name (folder entries as folders), so entries with
                    // the same name overwrite
                    // each other.
                    var zipEntry = zis.nextEntry
                    while (zipEntry != null) {
                        val newFile = File(destDirectory + File.separator + zipEntry.name)
                        // Entries may only be extracted inside the output folder
                        if (!newFile.canonicalPath.startsWith(folderCanonicalPath)) {
                            throw IOException("Invalid zip entry : " + zipEntry.name)
                        }
                        if (zipEntry.isDirectory) {
                            // A folder that already exists is accepted; only a failed creation
                            // aborts the extraction.
                            if (!newFile.isDirectory && !newFile.mkdirs()) {
                                throw IOException("Cannot create directory : " + newFile.absolutePath)
                            }
                            zipEntry = zis.nextEntry
                            continue
                        }
                        val newFileFolder = newFile.parentFile
                        if (!newFileFolder.exists() && !newFileFolder.mkdirs()) {
                            throw IOException("Cannot create directory : " + newFileFolder.absolutePath)
                        }

                        FileOutputStream(newFile).use { fos ->
                            var len = zis.read(buffer)
                            // read returns -1 at the end of the current entry, which ends the copy
                            // for that entry.
                            while (len > 0) {
                                fos.write(buffer, 0, len)
                                len = zis.read(buffer)
                            }
                        }

                        zipEntry = zis.nextEntry
                    }
                } finally {
                    // Runs on success and on failure, so the archive stream is always closed,
                    // including when an entry is rejected.
                    zis.closeEntry()
                    zis.close()
                }

                // Only the first json and the first pack are used, while every bin file is kept. A
                // missing json or an empty bin list throws below.
                val json = listFilesWithExtension(tmpFolder, "json").firstOrNull()
                val mesh = listFilesWithExtension(tmpFolder, "bin")
                val texture = listFilesWithExtension(tmpFolder, "pack").firstOrNull()
                if (json != null && mesh.isNotEmpty()) {
                    // The json is parsed and printed again in standard JSON with no extra
                    // indentation before being stored as the model data.
                    val prettyJson = JsonReader().parse(FileHandle(json)).prettyPrint(JsonWriter.OutputType.json, 0)
                    val meshMapping = LinkedHashMap<String, Int>()
                    val streams = ArrayList<ByteArrayInputStream>()
                    // Streams are numbered from zero in list order. For example, with bins a.bin
                    // and b.bin plus a pack, a.bin maps to 0, b.bin maps to 1, the pack's
                    // binaryIndex is 2, and streams holds [a, b, pack].
                    var index = -1
                    for (binFile in mesh) {
                        val meshStream = ByteArrayInputStream(FileUtils.readFileToByteArray(binFile))
                        streams.add(meshStream)
                        meshMapping[binFile.name] = ++index
                    }

                    if (texture != null) {
                        val textureStream = ByteArrayInputStream(FileUtils.readFileToByteArray(texture))
                        streams.add(textureStream)
                        modelBinary.binaryIndex = ++index
                    }

                    modelBinary.streams = streams.toTypedArray()
                    // The material loaders read the pack's bytes by index (binaries), the geometry loaders the streams.
                    modelBinary.binaries = streams.map { stream -> stream.readBytes().also { stream.reset() } }.toTypedArray()
                    modelBinary.data = prettyJson
                    modelBinary.binIndexes = meshMapping
                    model.modelData = modelBinary
                    // The extracted files are removed once their bytes are held in memory.
                    Model.files().delete(destDirectory)
                } else {
                    throw IllegalArgumentException("Missing files for bm3 : json : " + (json != null) + " bin : " + mesh.size)
                }
            }
        }
    }

    /**
     * Applies a prepared session to the scene in four steps: it switches the 3D mode if needed,
     * loads the environment capture, removes displayed configurations, and starts the model
     * commands. Each step may end the call early and leave the rest to a callback.
     */
    fun updateScene(controller: ConfiguratorController, pendingState: ConfigurationSession) {
        controller.configuratorPresenter.setConfiguratorVisible(false)

        controller.configuratorPresenter.setInAppConfig(false)

        // Without a ModelUtils instance, nothing past the configurator panel changes is done.
        if (ModelUtils.hasInstance()) {
            controller.sceneController.loadMode = pendingState.loadMode

            // Environment types are matched by declaration order
            var changeMode3dTo: Mode3d? = pendingState.mode3d
            // With no mode fixed on the session, a clean load resolves one from the session. The
            // environment type then decides: types 1 and 5 keep it, types 2 to 4 keep it and force
            // the capture to reload, and any other type drops it unless the current or resolved
            // mode needs a specific environment. A non-clean load only resolves a mode for type 5.
            if (changeMode3dTo == null) {
                if (pendingState.loadMode.isClean) {
                    val resolvedMode = ProjectLoader.resolveMode(pendingState)
                    changeMode3dTo = resolvedMode
                    when (pendingState.project.environment().type()?.ordinal) {
                        1, 5 -> {}
                        2, 3, 4 -> controller.sceneController.forceCaptureReload = true
                        else -> if (!controller.sceneController.mode3d.needsSpecificEnvironment() && !resolvedMode
                                .needsSpecificEnvironment()
                        ) {
                            changeMode3dTo = null
                        }
                    }
                } else if (pendingState.project.environment()
                    .type()?.ordinal == 5
                ) {
                    changeMode3dTo = ProjectLoader.resolveMode(pendingState)
                }
            }

            // A different mode means the session is parked as pending with its own mode cleared,
            // the state becomes WAITING_FOR_3D, and the mode change is requested; nothing else
            // happens in this call.
            if (changeMode3dTo != null && changeMode3dTo != controller.sceneController.mode3d) {
                pendingState.mode3d = null
                this.state = LoadingState.WAITING_FOR_3D
                controller.sceneController.pending = pendingState
                controller.requestMode3d(changeMode3dTo)
                return
            }

            val sceneController = controller.sceneController
            // Captures are only handled for clean loads or loads that leave furniture alone, and
            // only in modes that display a capture.
            if ((pendingState.loadMode.isClean || !pendingState.loadMode.changesFurnitures()) && sceneController.mode3d.displayCapture()) {
                // The current capture is kept for comparison unless a reload was forced; for
                // environment types 3 and 4, its mask is kept too, so a change of mask alone also
                // triggers a reload.
                val keepCurrentCapture = sceneController.mode3d.displayCapture() && !sceneController.forceCaptureReload
                val currentEnvironment = sceneController.displayed.project.environment()
                val newEnvironment = pendingState.project.environment()
                var currentCapture: Capture? = null
                var currentMask: BaseCapture.Mask? = null
                if (keepCurrentCapture) {
                    currentCapture = currentEnvironment.currentCapture()
                    if (currentCapture != null) {
                        val ordinal = currentEnvironment.type()?.ordinal
                        if (ordinal == 3 || ordinal == 4) {
                            currentMask = (currentCapture as BaseCapture).mask()
                        }
                    }
                }

                val captureToLoad: Capture? = when (newEnvironment.type()?.ordinal) {
                    2 -> newEnvironment.serverCaptures().capture()
                    3 -> newEnvironment.userCaptures().first()
                    4 -> newEnvironment.whitePageCaptures().capture()
                    else -> null
                }

                // A new environment with no capture or no photo is reported through the
                // controller, and the capture step is skipped.
                if (captureToLoad == null || captureToLoad.photoToDisplay() == null) {
                    controller.onError(IllegalStateException("Invalid project capture"))
                } else {
                    // The photo counts as changed when there is no current capture or the two
                    // photos differ; with no current capture, this is always true.
                    val photoChanged = !(currentCapture != null &&
                            CommonUtils.equalsNullSafe(captureToLoad.photoToDisplay(), currentCapture.photoToDisplay()))

                    // Type 2 captures are pushed to the engine directly and give null, so the
                    // block for types 3 and 4 below does not run for them; types 3 and 4 hand
                    // their capture on as is.
                    val baseCaptureToLoad: BaseCapture? = when (newEnvironment.type()?.ordinal) {
                        2 -> {
                            val serverCapture = captureToLoad as ServerCapture
                            try {
                                val focalLength = serverCapture.focalLength().toFloat()
                                val sensorHeight = serverCapture.sensorHeight().toFloat()
                                val position = serverCapture.position()
                                val cameraPosition = Vector3(position.x, position.y, position.z)
                                val rotation = serverCapture.rotation()
                                val quaternion = Quaternion(rotation.r, rotation.g, rotation.b, rotation.a)
                                val pixmap = Pixmap(FileHandle(serverCapture.photoToDisplay()!!))
                                val engine = CommandFactory.instance
                                val command = CaptureCommand(engine.project)
                                val camera = CameraSetup()
                                camera.position.set(cameraPosition)
                                // The photo's rotation turns the default camera direction (looking
                                // down -Z) and the default up vector (+Y) into the capture's
                                // orientation.
                                camera.direction.set(0.0f, 0.0f, -1.0f).mul(quaternion)
                                camera.up.set(0.0f, 1.0f, 0.0f).mul(quaternion)
                                // Vertical field of view in degrees from the sensor height and focal length
                                camera.fov = (Math.atan((sensorHeight / (focalLength * 2.0f)).toDouble()) * 2.0).toFloat() * 57.295776f
                                // A -90 degree turn about X is applied after the capture
                                // orientation to position, direction and up alike; direction and
                                // up are normalised again afterwards.
                                val axisRotation = Quaternion()
                                axisRotation.setFromAxis(1.0f, 0.0f, 0.0f, -90.0f)
                                camera.position.mul(axisRotation)
                                camera.direction.mul(axisRotation).nor()
                                camera.up.mul(axisRotation).nor()
                                camera.pixmap = pixmap
                                command.camera = camera
                                command.onDone = null
                                command.onFail = null
                                // The capture command is placed in the root command's pending
                                // list, and the executed list is cleared.
                                val commands = engine.rootCommand
                                commands.pending.add(command)
                                commands.executed.clear()
                                // The server capture asks for a pixmap with no mask image, unlike
                                // types 3 and 4, which go through sendCaptureMask.
                                ModelUtils.requestPixmap(null, CaptureAppliedAction, null)
                                sceneController.forceCaptureReload = false
                            } catch (e: Exception) {
                                this.reportError(controller, e, Strings.ERROR_PROJECT_INVALID)
                            }
                            // Also returned after a failure, which has already been reported with
                            // the project-invalid text.
                            null
                        }
                        3, 4 -> captureToLoad as BaseCapture
                        else -> null
                    }

                    if (baseCaptureToLoad != null) {
                        val camera = CameraSetup()
                        // The capture is sent again only when the photo or the mask differs from
                        // what is displayed; otherwise the current capture stays on screen.
                        if (photoChanged || !CommonUtils.equalsNullSafe(baseCaptureToLoad.mask(), currentMask)) {
                            try {
                                val cameraDirection = baseCaptureToLoad.cameraDirection
                                camera.direction = Vector3(cameraDirection.x, cameraDirection.y, cameraDirection.z)
                                camera.fov = baseCaptureToLoad.fov
                                val cameraPosition = baseCaptureToLoad.cameraPosition
                                camera.position = Vector3(cameraPosition.x, cameraPosition.y, cameraPosition.z)
                                val cameraUp = baseCaptureToLoad.cameraUp
                                camera.up = Vector3(cameraUp.x, cameraUp.y, cameraUp.z)
                                camera.pixmap = Pixmap(FileHandle(baseCaptureToLoad.photoToDisplay()!!))
                                val engine = CommandFactory.instance
                                val command = CaptureCommand(engine.project)
                                command.camera = camera
                                command.onDone = null
                                command.onFail = null
                                val commands = engine.rootCommand
                                commands.pending.add(command)
                                commands.executed.clear()
                                // The mask is sent after the capture command is queued, so both
                                // reach the engine for the same capture.
                                this.sendCaptureMask(baseCaptureToLoad)
                                sceneController.forceCaptureReload = false
                            } catch (e: Exception) {
                                this.reportError(controller, e, Strings.ERROR_PROJECT_INVALID)
                            }
                        }
                    }
                }
            }

            try {
                val projectController: ControllerHolder = this
                // The project update runs through the holder's label mechanism, and a failure
                // there is reported without stopping the removal and load steps below.
                projectController.updateRemainingLabel(ProjectUpdateAction(projectController, pendingState, true))
            } catch (e: Exception) {
                this.reportError(controller, e, Strings.ERROR_PROJECT_INVALID)
            }

            // When true, loading goes on once the displayed configurations are removed
            val loadAfterRemoval: Boolean
            // Loads that do not change furniture skip removal and go straight on to the model load
            // below.
            if (!pendingState.loadMode.changesFurnitures()) {
                loadAfterRemoval = false
            } else {
                val toRemove = ArrayList<Configuration>()
                // Non-additive loads, such as a clean reload or a replacement, must wait for the
                // removals and continue from the last removal's callback; additive loads go on at
                // once.
                loadAfterRemoval = !pendingState.loadMode.isAdditive
                // A clean load removes every displayed configuration; otherwise only the displayed
                // room is removed, and only when isRoomChangeNeeded says the room changes.
                if (pendingState.loadMode.isClean) {
                    toRemove.addAll(sceneController.displayed.project.allConfigurations())
                } else {
                    val roomConfiguration = sceneController.displayed.project.roomConfiguration(false)
                    if (roomConfiguration != null && this.isRoomChangeNeeded(sceneController.mode3d, sceneController.displayed, pendingState)) {
                        toRemove.add(roomConfiguration)
                    }
                }
                if (pendingState.loadMode.isNegative) {
                    toRemove.addAll(pendingState.configurationsToRemove)
                }
                val replacement = pendingState.loadMode.isReplacement
                if (toRemove.isNotEmpty()) {
                    val size = toRemove.size
                    // Removals are requested one per configuration, and only the last one carries
                    // the callback that can continue the load. For example, with three
                    // configurations, the first two record their ids and the third gets
                    // AddToLoadedCallback.
                    for (i in 0 until size) {
                        val instanceId = toRemove[i].instanceId()
                        if (i == toRemove.size - 1) {
                            ModelUtils.requestFileLoad(
                                null, instanceId, -1L, replacement,
                                AddToLoadedCallback(this, controller, pendingState, instanceId, loadAfterRemoval),
                                RemovalErrorHandler(0, this, controller)
                            )
                        } else {
                            ModelUtils.requestFileLoad(
                                null, instanceId, -1L, replacement,
                                RecordLoadedIdCallback(pendingState, instanceId),
                                RemovalErrorHandler(1, this, controller)
                            )
                        }
                    }
                } else if (loadAfterRemoval) {
                    // Nothing to remove but the load must still go on, so the session is finished
                    // right away.
                    this.onStateLoaded(controller, pendingState)
                }
            }
            if (loadAfterRemoval) {
                return
            }

            val tracer = ConfigurationMetrics
            if (MetricsConfig.enabled) {
                tracer.record(LoadingEvent.MODEL3D_LOAD_START)
            }

            // Only additive loads that change furniture start model commands here; every other
            // case finishes the session at once through onStateLoaded.
            if (pendingState.loadMode.isAdditive && pendingState.loadMode.changesFurnitures()) {
                val loadData = sceneController.partSearch
                if (loadData.isNotEmpty) {
                    // Clamped at zero before adding one, so a count already below zero still
                    // starts this load at 1.
                    this.loadingCount = Math.max(0, this.loadingCount) + 1
                    val roomConfigurations = ArrayList<Configuration>()
                    // When the room changes, a copy of the displayed room is kept (if it differs
                    // from the new one) so a failed load can reload it through LoadErrorHandler.
                    if (this.isRoomChangeNeeded(sceneController.mode3d, sceneController.displayed, pendingState)) {
                        val displayedRoom = sceneController.displayed.project.roomConfiguration(false)!!
                        if (displayedRoom != pendingState.project.roomConfiguration(false)) {
                            roomConfigurations.add(sceneController.displayed.project.roomConfiguration(false)!!.copy())
                        }
                    }
                    if (loadData.hasModels()) {
                        val replacement = pendingState.loadMode.isReplacement
                        // With parametric models also present, the plain model command gets no
                        // completion callback; only the parametric command's callback finishes the
                        // session, so it is finished once.
                        val onLoaded = if (loadData.hasParametrics()) null else ModelsLoadedCallback(this, controller, pendingState)
                        try {
                            this.loadModels(controller, loadData.models)
                        } catch (e: Exception) {
                            // If a model file cannot be prepared, the session is finished with a
                            // copy stripped of every configuration, so the scene ends in a
                            // consistent state before the error is shown.
                            val emptyState = pendingState.duplicate()
                            for (configuration in emptyState.project.allConfigurations()) {
                                emptyState.project.removeConfiguration(configuration.instanceId())
                            }
                            this.onStateLoaded(controller, emptyState)
                            this.reportError(controller, e, Strings.ERROR_ON_MODEL)
                            return
                        }
                        val onError = LoadErrorHandler(0, this, controller, pendingState, roomConfigurations)
                        try {
                            CommandFactory.instance.createModelCommand(loadData.models, replacement, onLoaded, onError)
                        } catch (e: FileNotFoundException) {
                            // A missing file while building the command goes to the same handler
                            // as an asynchronous load failure.
                            onError.onError(e)
                        }
                    }
                    if (loadData.hasParametrics()) {
                        val onError = LoadErrorHandler(1, this, controller, pendingState, roomConfigurations)
                        try {
                            CommandFactory.instance.createModelParamCommand(loadData.parametrics, ModelsLoadedCallback(this, controller, pendingState), onError)
                        } catch (e: FileNotFoundException) {
                            onError.onError(e)
                        }
                    }
                } else {
                    // An additive load with nothing to load finishes at once.
                    this.onStateLoaded(controller, pendingState)
                }
                return
            }
            this.onStateLoaded(controller, pendingState)
        }
    }

    /**
     * Paths come from the app's file service and are mapped to File objects in the order it
     * returns them.
     */
    fun listFilesWithExtension(directory: File, extension: String): List<File> {
        return Model.files().listFiles(directory.absolutePath, extension).map { path ->
            File(path)
        }
    }

    /**
     * Reports a failed part operation. Every part gets an error action picked from the two flags,
     * the state settles if a part operation was running, and unless silent, a message chosen by
     * exception type is shown.
     */
    fun reportPartError(
        controller: ConfiguratorController,
        e: Throwable,
        configurationId: Long,
        parts: List<BasePart<*>>,
        olderElement: DorraRenItem?,
        loadIn3d: Boolean,
        unloading: Boolean,
        silent: Boolean
    ) {
        val configuration = controller.sceneController.displayed.project.getConfiguration(configurationId, true)
        for (part in parts) {
            // For example, loadIn3d false with unloading true gives UNLOADING_FROM_CACHE_ERROR,
            // while loadIn3d true with unloading false gives LOADING_IN_3D_ERROR.
            controller.sceneController.handlePartAction(
                if (loadIn3d)
                    if (unloading) SceneController.PartAction.UNLOADING_IN_3D_ERROR
                    else SceneController.PartAction.LOADING_IN_3D_ERROR
                else
                    if (unloading) SceneController.PartAction.UNLOADING_FROM_CACHE_ERROR
                    else SceneController.PartAction.LOADING_FROM_CACHE_ERROR
                , configuration, part, olderElement
            )
        }

        val currentState = this.state
        // Only part phases are settled here, so a part error during a whole-project load leaves
        // that load's state alone.
        if (currentState === LoadingState.LOADING_PART_DATA || currentState === LoadingState.LOADING_PARTS_IN_3D) {
            this.refreshState(controller)
        }

        if (!silent) {
            val report = ErrorReport(ReportType.DISPLAYED, e)
            val partsLog = FurnitureListLog(parts)
            // The part list goes into the crash tags; a failure while building them is ignored so
            // the report itself still goes out.
            try {
                val details = ArrayList<String>()
                partsLog.invoke(details)
                AppController.appImplementation.setTags(details)
            } catch (ignored: Throwable) {
            }

            // Checks run in order, and the first match picks the message. The RethrownException
            // check matches that exact class only, so its subclasses fall through to the later
            // checks.
            if (e is AccessoryPlacementException) {
                report.message = Model.instance().text(Strings.ERROR_ON_ACCESSORY)
            } else if (e is AccessoryNoSpaceException) {
                report.isSilent = false
                report.message = Model.instance().text(Strings.ERROR_ON_ACCESSORY_NO_ROOM)
            } else if (e.javaClass == RethrownException::class.java) {
                report.message = Model.instance().text(Strings.ERROR_ON_ELEMENT_DOWNLOAD)
            } else if (ExactException.isExactly(e)) {
                report.message = Model.instance().text(Strings.ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE)
            } else {
                report.message = Model.instance().text(Strings.ERROR_ON_ELEMENT)
            }

            report.report()
            // After any shown report, the part chooser's selection listeners are added again.
            AppController.appImplementation.addListeners(MenuSection.PART_CHOOSER_SELECTION)
        }
    }

    fun sendCaptureMask(capture: BaseCapture) {
        // An invalid mask sends a null pixmap, which is how a capture without a mask is passed on.
        val pixmap = if (capture.mask().isValid) Pixmap(FileHandle(capture.mask().maskAsImage)) else null
        ModelUtils.requestPixmap(null, MaskAppliedAction, pixmap)
    }

    /**
     * Shows a load error and settles the state. With no big load open, it returns to a resting
     * state and stops the loading indicator; otherwise the state stays LOADING_IN_3D for the loads
     * still running.
     */
    fun reportError(controller: ConfiguratorController, e: Throwable, error: Strings) {
        var error = error
        if (this.loadingCount <= 0) {
            this.refreshState(controller)
            controller.presenter.clearSelection()
            controller.presenter.setLoading(false)
        } else {
            this.state = LoadingState.LOADING_IN_3D
        }

        // A furniture no-space failure always shows the no-room text, whatever text the caller
        // passed.
        if (e is FurnitureNoSpaceException) {
            error = Strings.ERROR_ON_MODEL_NO_ROOM
        }

        this.updateRemainingLabel(ErrorDisplayAction(e, error))
        // The script runner also gets every error, so a running script can record failures.
        controller.scriptRunner.logNonFatalError(e)
    }

    /**
     * Completes a part load once the 3D scene shows it; outside the part phases, the call is only
     * logged as a silent crash report with the parts attached.
     */
    fun onPartDisplayed(controller: ConfiguratorController, conf: Long, parts: List<BasePart<*>>, target: DorraRenItem?) {
        val currentState = this.state
        if (currentState === LoadingState.LOADING_PART_DATA || currentState === LoadingState.LOADING_PARTS_IN_3D) {
            val configuration = controller.sceneController.displayed.project.getConfiguration(conf, true)
            if (configuration != null) {
                // A theme item ends the theme's loading marker on the configuration before the
                // parts are marked added.
                if (target != null && target.type() == DorraRenItem.DorraRenItemType.THEME_ITEM) {
                    configuration.themeInstance().endLoadingFor(target.theme())
                }
            }

            for (part in parts) {
                // The configuration may be null here when the id is no longer displayed, and it is
                // passed as is.
                controller.sceneController.handlePartAction(SceneController.PartAction.ADDED, configuration, part, target)
            }
            // The persisted-id lookup and the configuration refresh come before refreshState, so
            // the state is recomputed after the scene has been updated.
            this.cacheConfiguration(controller, conf)
            if (configuration != null) {
                controller.sceneController.refreshConfiguration(configuration)
            }
            this.refreshState(controller)
        } else {
            val e = IllegalStateException("ConfiguratorModel.onPartDisplayed() called when 3D state = $currentState")
            val report = CrashReport(ReportType.SILENT, e, null)
            report.logFurnitures(parts)
            report.report.report()
        }
    }

    /**
     * Closes a big load: the metrics for the load are reported and cleared, the count is lowered,
     * and the session is applied according to the phase. Only LOADING_DATA and LOADING_IN_3D are
     * handled; any other phase is logged silently.
     */
    fun onStateLoaded(controller: ConfiguratorController, state: ConfigurationSession) {
        val tracer = ConfigurationMetrics
        if (MetricsConfig.enabled) {
            tracer.record(LoadingEvent.MODEL3D_LOAD_END)
            tracer.report()
            tracer.timestamps.clear()
        }

        this.loadingCount--
        val currentState: LoadingState = this.state
        when (currentState) {
            // In the data phase, the session is committed to the scene and the load mode goes back
            // to IDLE, while the phase stays LOADING_DATA.
            LoadingState.LOADING_DATA -> {
                controller.sceneController.commitStateChange(state)
                controller.sceneController.loadMode = ConfigurationSession.ChangeKind.IDLE
                this.state = LoadingState.LOADING_DATA
            }
            LoadingState.LOADING_IN_3D -> {
                // Only the last open load settles the state, resets the load mode and stops the
                // indicator; earlier ones keep LOADING_IN_3D.
                if (this.loadingCount <= 0) {
                    this.refreshState(controller)
                    controller.sceneController.loadMode = ConfigurationSession.ChangeKind.IDLE
                    controller.presenter.setLoading(false)
                } else {
                    this.state = LoadingState.LOADING_IN_3D
                }

                if (loadingCount <= 0) {
                    controller.presenter.refreshAll()
                }

                // The startup POIC view is offered after clean or replacing loads when the
                // configuration enables it. It is then turned off in three cases: when the session
                // has no configurator mode, in in-app mode with a single configuration, or when
                // that configuration's banner is on without the accessory chooser.
                var showPau = ModelConfiguration.isPOICAtStartupEnabled &&
                        (state.loadMode.isClean || state.loadMode.isReplacement)

                if (showPau) {
                    val configuratorMode = state.configuratorMode()
                    if (configuratorMode !== ConfiguratorMode.NONE) {
                        // With no single configuration, the flag stays as computed above.
                        val configuration = state.getSingleConfiguration()
                        if (configuration != null) {
                            if (configuratorMode === ConfiguratorMode.IN_APP) {
                                showPau = false
                            } else {
                                val bannerMode = TopBannerRecap.bannerMode(configuration)
                                if (bannerMode.isBannerEnabled && !bannerMode.displayAccessoryChooser) {
                                    showPau = false
                                }
                            }
                        }
                    } else {
                        showPau = false
                    }
                }

                // Otherwise, for a fresh session in a mode without camera use, a toggle is still
                // sent, and its arguments depend on whether the app is generating screenshots.
                if (showPau) {
                    CommandFactory.instance.createToggleCommand(true, false)
                    controller.dataStore.replaceWith("POIC_ENABLING_STARTUP", PoicStartupAction(controller))
                } else if (!controller.sceneController.mode3d.useCamera() && state.isFresh) {
                    if (ModelConfiguration.isScreenshotGenerator) {
                        CommandFactory.instance.createToggleCommand(true, false)
                    } else {
                        CommandFactory.instance.createToggleCommand(false, true)
                    }
                }

                // The session is applied even when the call came from a load that is not the last
                // one; then the white-page view is refreshed and its draft image reloaded.
                controller.sceneController.applyState(state)
                val whitePageController = controller.whitePageController
                whitePageController.updateRemainingLabel(WhitePageRefreshAction(whitePageController, true))
                whitePageController.withController(DraftImageLoader(whitePageController, state, true))
                // A running script goes on to its screenshot step once the whole load has ended,
                // as reportError hands it the failures.
                if (this.loadingCount <= 0 && controller.scriptRunner.isScreenshotActive) {
                    controller.scriptRunner.configurationLoader.replaceWith(ScriptRunner.SCRIPT_KEY, ScriptDelay(controller.scriptRunner))
                }
            }
            else -> {
                val e = IllegalStateException("ConfiguratorModel.onStateLoaded() called when model state = $currentState")
                ErrorReport(ReportType.SILENT, e).report()
            }
        }
    }

    /**
     * Recomputes the resting state from the scene's expected part events. Any cache load or unload
     * gives LOADING_PART_DATA; otherwise any 3D load or unload gives LOADING_PARTS_IN_3D; with
     * neither, the state is DISPLAYED. For example, one LOADING_IN_3D event and one
     * UNLOADING_FROM_CACHE event give LOADING_PART_DATA.
     */
    fun refreshState(controller: ConfiguratorController) {
        var cacheLoadingInProgress = false
        for (states in controller.sceneController.willHappen.values) {
            for (partState in states) {
                if (partState.eventType === SceneController.PartEventType.LOADING_FROM_CACHE ||
                    partState.eventType === SceneController.PartEventType.UNLOADING_FROM_CACHE
                ) {
                    cacheLoadingInProgress = true
                }
            }
        }

        if (!cacheLoadingInProgress) {
            var _3DLoadingInProgress = false
            for (states in controller.sceneController.willHappen.values) {
                for (partState in states) {
                    if (partState.eventType === SceneController.PartEventType.LOADING_IN_3D ||
                        partState.eventType === SceneController.PartEventType.UNLOADING_FROM_3D
                    ) {
                        _3DLoadingInProgress = true
                    }
                }
            }

            this.state = if (_3DLoadingInProgress) LoadingState.LOADING_PARTS_IN_3D else LoadingState.DISPLAYED
        } else {
            this.state = LoadingState.LOADING_PART_DATA
        }
    }

    /**
     * Queues the removal of one part; inside the block, this is the controller, and model is this
     * instance. When changeConfiguration is true, the removal runs right away instead of being
     * queued.
     */
    fun removePart(data: PartRemovingData, changeConfiguration: Boolean) {
        this.updateRemainingLabel {
            val partsSupplier = RemovedPartsSupplier(data, this)
            val model = this@ConfiguratorModel
            val currentState = model.state
            // A rejected call is reported as a cache unloading error, and it is silent when the
            // data keeps its configurations.
            if (currentState !== LoadingState.DISPLAYED && currentState !== LoadingState.LOADING_PART_DATA && currentState !== LoadingState.LOADING_PARTS_IN_3D) {
                model.reportPartError(
                    this,
                    IllegalStateException("ConfiguratorModel.removePart() called when state = " + model.state),
                    data.config.instanceId(),
                    emptyList(),
                    data.chooserItem,
                    false,
                    true,
                    data.keepConfigurations
                )
            } else {
                model.state = LoadingState.LOADING_PART_DATA
                // data.part must not be null here, unlike in addPart, which also handles whole
                // elements.
                this.sceneController.handlePartAction(
                    SceneController.PartAction.WILL_UNLOAD_FROM_CACHE,
                    data.config,
                    data.part!!,
                    data.chooserItem
                )
                // Shared between the removal callback, the error consumer and the finish reporter.
                val removedParts = LinkedHashSet<BasePart<*>>()
                val onRemoved = RemovePartsLambda(model, data, removedParts)
                if (changeConfiguration) {
                    // Runs in this call, outside the queue, so it does not wait for earlier part
                    // operations.
                    onRemoved.invoke(partsSupplier.invoke())
                } else {
                    val onFinished = UnloadErrorReporter(this, removedParts, data)
                    // Single.just calls the supplier now, while the removal step itself runs only
                    // when the operation reaches the head of the queue.
                    val operation = Single.just(partsSupplier.invoke())
                        .doOnSuccess(onRemoved)
                        .doOnError(PartsRemoveErrorConsumer(model, data, removedParts))
                    model.enqueueOperation(this, operation, onFinished)
                }
            }
        }
    }

    /**
     * Clears the queue first, because cancelPendingOperations runs the queued callbacks; then the
     * phase, the load flag and the count go back to their starting values, and the controller is
     * detached.
     */
    override fun reset() {
        cancelPendingOperations()
        this.loadState = ModelLoadState.NOT_LOADED
        this.state = LoadingState.ABSENT
        loadingCount = 0
        this.controller = null
    }

    /**
     * Starts a new whole-project load for the session on the attached controller.
     */
    fun setPendingState(pendingState: ConfigurationSession) {
        this.updateRemainingLabel {
            val model = this@ConfiguratorModel
            val currentState = model.state
            // A new session during a data or 3D load cancels the queued part work and refreshes
            // the presenter; in any other phase the queue is kept.
            if (currentState === LoadingState.LOADING_DATA || currentState === LoadingState.LOADING_IN_3D) {
                model.cancelPendingOperations()
                this.presenter.refreshAll()
            }
            this.sceneController.pending = pendingState
            try {
                val details = ArrayList<String>()
                // The session is logged into crash tags; any failure in that step is ignored.
                CrashReport.logState(details, pendingState, true)
                AppController.appImplementation.setTags(details)
            } catch (ignored: Throwable) {
            }
            // Additive loads hide the incoming room when the current mode does not display rooms.
            if (pendingState.loadMode.isAdditive && !this.sceneController.mode3d.displayRoomConfiguration()) {
                pendingState.project.hideRoomConfiguration()
            }
            model.state = LoadingState.LOADING_DATA
            this.presenter.setLoading(true)
            // The presenter prepares for the current mode with a callback bound to this session,
            // and the model task is then registered under the MODELS key.
            this.presenter.prepare(this.sceneController.mode3d, ModelsPreparedCallback(model, pendingState))
            val tracer = ConfigurationMetrics
            if (MetricsConfig.enabled) {
                tracer.record(LoadingEvent.MODEL3D_PREPARATION_START)
            }
            this.dataStore.replaceWith(ModelLoadStep.MODELS, ModelLoadTask(model, pendingState, this))
        }
    }

    // Operations run one at a time: the next one is launched when the current one ends
    fun enqueueOperation(controller: ConfiguratorController, operation: Single<*>, onComplete: (() -> Unit)?) {
        // The queue is changed before the size check, so only the call that finds one entry (its
        // own) launches; later ones wait for the running operation to finish.
        this.pendingOperations.offer(Pair2(operation, onComplete))
        if (this.pendingOperations.size == 1) {
            this.launchNextOperation(controller, operation, onComplete)
        }
    }

    /** Queues [action] after the pending operations; it runs on the controller when its turn comes. */
    fun enqueueOperation(action: (ConfiguratorController) -> Unit) {
        // A Single.just(Unit) stands in as the operation, so the action itself runs as that
        // entry's completion callback in queue order.
        withController { controller -> enqueueOperation(controller, Single.just(Unit), { action(controller) }) }
    }

    /**
     * Registers the operation as the PARTS task with two action lists: one runs the caller's
     * completion callback, the other removes this entry and launches the new head. If
     * cancelPendingOperations already emptied the queue, removal fails and nothing else is
     * launched.
     */
    fun launchNextOperation(controller: ConfiguratorController, operation: Single<*>, onComplete: (() -> Unit)?) {
        val onFinished = listOf<() -> Unit>({
            if (this.pendingOperations.remove(Pair2(operation, onComplete))) {
                val toLaunch = this.pendingOperations.peek()
                if (toLaunch != null) {
                    this.launchNextOperation(controller, toLaunch.first, toLaunch.second)
                }
            }
        })
        val finishAction = ActionListInvoker(1, onFinished)
        val onCompleteActions = listOf<() -> Unit>(CompletionAction(onComplete))
        val completeAction = ActionListInvoker(0, onCompleteActions)
        controller.dataStore.replaceWith(ModelLoadStep.PARTS, PartsTask(operation, completeAction, finishAction, onCompleteActions))
    }

    /**
     * Prepares the preloads of the given parts of [configuration]: its accessories, and its shades
     * each with the instance state of its parent.
     */
    fun prepareModelData(configuration: Configuration, parts: List<BasePart<*>>): Single<PreloadSet> {
        val accessories = parts.filterIsInstance<Accessory>()
        val shades = parts.filterIsInstance<Shade>().map {
            // The parent's instance state is looked up through the shade's location parentId.
            Pair2(it, configuration.instanceState(it.relationship().location().parentId))
        }
        // The preload is built when the returned Single is subscribed, not when this method is
        // called.
        return Single.create(ConfigurationCopySingle(configuration, accessories, shades))
    }

    fun cacheConfiguration(controller: ConfiguratorController, id: Long) {
        // The configuration is looked up in the displayed project (second argument true), and when
        // found, the data layer is asked for its persisted id.
        val conf = controller.sceneController.displayed.project.getConfiguration(id, true)
        if (conf != null) {
            DataLayerManager.instance!!.getConfigurations().getPersistedConfigurationId(conf)
        }
    }

    /**
     * True only when the old session has a room, the given mode displays rooms, the new session is
     * additive, and it also has a room. Callers pass the scene's current mode as the first
     * argument.
     */
    fun isRoomChangeNeeded(changeMode3dTo: Mode3d, oldState: ConfigurationSession, projectState: ConfigurationSession): Boolean {
        val newestRoom = projectState.project.roomConfiguration(false)

        return oldState.project.roomConfiguration(false) != null &&
                changeMode3dTo.displayRoomConfiguration() &&
                projectState.loadMode.isAdditive && newestRoom != null
    }
}
