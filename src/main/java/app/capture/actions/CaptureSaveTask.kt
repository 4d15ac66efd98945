package app.capture.actions

import app.common.function.Callback
import app.configuration.loading.unloading.DialogManager
import app.configurator2.ConfiguratorLoader
import app.controller2.AppController
import com.talrerel.osmose.core.model.objects.runtime.Project

class CaptureSaveTask(val parent: SaveCaptureAction) : Runnable {
    override fun run() {
        try {
            parent.view.dialogManager.openSavingDialog()
            val controller = parent.owner
            WhitePageController.estimateCameraPose(controller)
            // The capture and pending detection are cleared before saving, so a second save finds
            // nothing to save.
            controller.capture?.let { whitePageCapture ->
                controller.let {
                    it.capture = null
                    it.pendingDetection = null
                }

                // A negative id marks a capture not yet stored, so it is created and its project
                // reloaded with force; others are saved in place.
                if (whitePageCapture.id() < 0) {
                    AppController.loader().create(
                        parent.view.state.currentState,
                        whitePageCapture,
                        Callback {
                            ConfiguratorLoader.loadProject(
                                parent.view.subscriptions,
                                DialogManagerErrors,
                                it as Project,
                                force = true
                            )
                        }
                    )
                } else {
                    parent.view.state.save(whitePageCapture)
                }
            }
        } finally {
            // Runs in finally so the saving dialog closes even when pose estimation or saving
            // throws.
            parent.view.dialogManager.closeDialog(DialogManager.DialogType.SAVING)
        }
    }
}
