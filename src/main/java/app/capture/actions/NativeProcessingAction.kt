/*
 * Starts native processing of a capture's photo as a ProcessCaptureTask, registered with the data
 * store under NATIVE_PROCESSING.
 */
package app.capture.actions

import app.nativeprocessing.NativeProcessing
import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

class NativeProcessingAction(val controller: CaptureController) : (ConfiguratorController) -> Any {
    override fun invoke(view: ConfiguratorController) {
        val file = controller.resolveFile()
        if (file != null) {
            val absolutePath = file.absolutePath
            // The temporary output path is derived from the original photo when there is one, and
            // otherwise from the resolved file.
            val originalPhoto = controller.capture?.originalPhoto ?: absolutePath
            val temporaryPath = BaseCapture.temporaryCapturePath(originalPhoto)
            // If another dialog is open or native processing is unavailable, nothing starts and no
            // feedback is given.
            if (!view.dialogManager.hasOpenDialogs() && NativeProcessing.isAvailable()) {
                view.dialogManager.openProcessingDialog(false)
                view.dataStore.replaceWith(
                    CaptureController.ProcessingMode.NATIVE_PROCESSING,
                    ProcessCaptureTask(this, view, absolutePath, temporaryPath)
                )
            }
        }
    }
}
