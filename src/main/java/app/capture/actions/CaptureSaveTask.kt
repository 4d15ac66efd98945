/*
 * Saves the white page capture held by a WhitePageController while a saving dialog is shown. The
 * camera pose is estimated first. The capture and its pending detection are then taken off the
 * controller, and the capture is either applied to the project or has its files uploaded.
 */
package app.capture.actions

import app.capture.save.CaptureSaver
import app.common.function.Callback
import app.configuration.loading.unloading.DialogManager
import app.configurator2.ConfiguratorLoader
import app.configurator2.ErrorDisplayConsumer
import app.controller2.AppController
import com.talrerel.osmose.core.model.objects.runtime.Project

class CaptureSaveTask(val parent: SaveCaptureAction) : Runnable {
    override fun run() {
        try {
            parent.view.dialogManager.openSavingDialog()
            val controller = parent.owner
            WhitePageController.estimateCameraPose(controller)
            controller.capture?.let { whitePageCapture ->
                controller.let {
                    it.capture = null
                    it.pendingDetection = null
                }

                // A negative id takes the apply path, whose callback reopens the project it
                // receives with transformations cleared; any other id only uploads the camera
                // parameters and the original photo.
                if (whitePageCapture.id() < 0) {
                    AppController.projectActions.applyWhitePage(
                        parent.view.state.currentState,
                        whitePageCapture,
                        Callback {
                            ConfiguratorLoader.openProject(
                                parent.view.dataStore,
                                ErrorDisplayConsumer,
                                it as Project,
                                clearTransformations = true
                            )
                        }
                    )
                } else {
                    AppController.projectActions.uploadFiles(
                        whitePageCapture,
                        arrayOf(CaptureSaver.SaveMode.CAMERA_PARAMETERS, CaptureSaver.SaveMode.ORIGINAL_PHOTO),
                        CaptureErrorConsumer
                    )
                }
            }
        } finally {
            // This runs even if pose estimation or saving throws.
            parent.view.dialogManager.closeDialog(DialogManager.DialogType.SAVING)
        }
    }
}
