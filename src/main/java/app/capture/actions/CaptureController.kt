/*
 * Holds one capture with an optional photo file and a temporary flag, and turns them into a saved
 * photo path. resolveFile picks the image to use, save sends the result through the project file
 * store and upload, and clearCapture or reset drops the state afterwards. The order of checks in
 * resolveFile decides which image both the eraser and the upload see.
 */
package app.capture.actions

import app.capture.save.CaptureSaver
import app.configuration.ImageFileApplier
import app.controller2.AppController
import app.documents.files.DocumentFiles
import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import java.io.File

abstract class CaptureController : WhitePageTool() {
    var file: File? = null
    var temporary = false
    var capture: BaseCapture? = null

    enum class ProcessingMode { NATIVE_PROCESSING }

    /**
     * The order matters: a temporary capture only ever uses the original photo, even when file
     * exists; otherwise an existing file wins over the stored photo, which wins over the original.
     */
    fun resolveFile(): File? = when {
        temporary -> DocumentFiles.existingFile(capture?.originalPhoto)
        file?.exists() == true -> file
        capture?.photo != null -> DocumentFiles.existingFile(capture?.photo)
        capture?.originalPhoto != null -> DocumentFiles.existingFile(capture?.originalPhoto)
        else -> null
    }

    fun updateEraser(view: ConfiguratorController) {
        if (view.state.mode == Mode3d.ERASER) {
            withController(ImageFileApplier(resolveFile()))
        }
    }

    override fun reset() {
        clearCapture()
        controller = null
    }

    fun clearCapture() {
        capture = null
        file?.delete()
        file = null
        temporary = false
    }

    fun save(view: ConfiguratorController) {
        val capture = this.capture
        val file = this.file
        if (capture != null) {
            if (temporary || file?.exists() == true) {
                // Nulling this.file keeps clearCapture below from deleting a kept file; a
                // temporary file stays set and is deleted there.
                val previous = if (temporary) null else file?.absolutePath.also {
                    this.file = null
                }

                val next = capture.originalPhoto ?: resolveFile()?.absolutePath
                val finalPath = BaseCapture.correctedCapturePath(next)
                capture.photo = Model.files().updateUniqueFile(capture.photo, previous, finalPath)
                AppController.projectActions.uploadFiles(capture, arrayOf(CaptureSaver.SaveMode.PHOTO), CaptureErrorConsumer)
            }
            // Assumes every saving controller is a CaptureInputHandler; any other subclass fails this
            // cast.
            val tool = this as CaptureInputHandler
            tool.withController(CaptureUpdateRunnable(tool))
        }
        // This runs whether or not a capture was present, so updateEraser then sees cleared state
        // and resolveFile returns null.
        clearCapture()
        updateEraser(view)
    }
}
