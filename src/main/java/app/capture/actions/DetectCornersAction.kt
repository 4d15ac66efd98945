/*
 * Runs corner detection at a picked pixel of the AR session's image, after feeding the session the
 * camera settings of the controller's draft. Found corners go to the controller as a
 * PresenterUpdate, and failures become a displayed error unless they are skipped. A cancelable
 * processing dialog is shown while detection runs and is closed on every exit from the try block.
 */
package app.capture.actions

import app.configuration.loading.unloading.DialogManager
import app.controller2.AppController
import app.editor.view.IntPoint
import app.crash.report.CrashReport
import app.dorraren.ConfiguratorController
import geometry.math.Point3D
import geometry.errors.GeometryException as UnableToDetect
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings

/**
 * Finds corners on a 2D picture.
 */
class DetectCornersAction(
    val owner: WhitePageController,
    val point: IntPoint
) : (ConfiguratorController) -> Any {
    override fun invoke(view: ConfiguratorController) {
        owner.clearPendingDetection()
        val session = owner.arSession!!
        val image = session.imageSource
        val x = point.x
        // Flips the row so that it counts from the bottom: with a 480-pixel-high image, a click at
        // y 0 becomes 479 and one at y 479 becomes 0.
        val y = image.height - 1 - point.y
        try {
            view.dialogManager.openProcessingDialog(true)
            val draft = owner.draft
            // Without a draft no detection runs, and the dialog simply opens and closes.
            if (draft != null) {
                owner.arSession?.run {
                    setFocalLength(draft.focalLength().x, draft.focalLength().y)
                    setSensorSize(draft.sensorSize().x, draft.sensorSize().y)
                    setGravity(draft.gravity()?.let { Point3D(it.x, it.y, it.z) })
                    setDeviceOrientation(
                        draft.gyroscope()?.let { Point3D(it.x, it.y, it.z) }
                    )
                    setCameraResolution(
                        draft.maxCameraResolution().x,
                        draft.maxCameraResolution().y
                    )
                    val corners = detectCorners(x, y)
                    owner.withController(PresenterUpdate(owner, corners, true))
                }
            }
        } catch (unableToDetect: Exception) {
            // Only the exact geometry exception type, not a subclass, is dropped quietly, and only
            // while the segmenter is running.
            if (unableToDetect.javaClass == UnableToDetect::class.java
                && owner.arSession!!.segmenter.running) {
                return
            }
            val report = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, unableToDetect)
            report.message = Model.instance().text(Strings.ERROR_WHITE_PAGE_DETECTION)
            report.printStack = false
            AppController.appImplementation.showError(report)
        } finally {
            view.dialogManager.closeDialog(DialogManager.DialogType.PROCESSING_CANCELABLE)
        }
    }
}
