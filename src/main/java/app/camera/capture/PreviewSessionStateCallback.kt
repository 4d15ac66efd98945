package app.camera.capture

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import app.controller2.AppController
import app.crash.report.CrashReport
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Responds when the preview session is configured, then triggers it.
 */
class PreviewSessionStateCallback(val fragment: PreviewSurfaceSetup) : CameraCaptureSession.StateCallback() {
  override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
    // Configuration failures are ignored
  }

  /**
   * This is the pre-P path, used when the session is created from a surface list with a null
   * handler.
   */
  override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
    val fragment = this.fragment.fragment
    // The camera is already closed
    if (fragment.cameraDevice == null) {
      return
    }

    // When the session is ready, we start displaying the preview.
    fragment.captureSession = cameraCaptureSession
    try {
      // Auto focus should be continuous for camera preview.
      fragment.previewRequestBuilder!!.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
      // Shared capture settings are applied after the autofocus mode so they reach the built
      // preview request as well.
      fragment.applyCaptureSettings(fragment.previewRequestBuilder)

      // Finally, we start displaying the camera preview.
      fragment.previewRequest = fragment.previewRequestBuilder!!.build()
      // The built request is kept on the fragment, so later code can restart the same preview
      // after a capture.
      fragment.captureSession!!.setRepeatingRequest(fragment.previewRequest!!, fragment.captureCallback, fragment.cameraHandler)
    } catch (e: CameraAccessException) {
      AppController.getAppImplementation().showError(CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, e)
              .withMessage(fragment.getString(R.string.error_no_camera)))
    }
  }
}
