/*
 * Runs when a still capture completes: it reports the photo file to the fragment, sends a one-shot
 * request that cancels the autofocus trigger, then restarts the repeating preview.
 */
package app.camera.capture

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import app.controller2.AppController
import app.crash.report.CrashReport
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragmentV21
import com.talrerel.osmose.android.jcbordelet.R

class PhotoCaptureCallback(val fragment: CameraFragmentV21) : CameraCaptureSession.CaptureCallback() {
  override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
    // Called before the try block, so the photo is reported even if restarting the preview fails.
    fragment.onPhotoTaken(fragment.photoFile!!)
    try {
      // Cancel the focus trigger and go back to the preview
      fragment.previewRequestBuilder!![CaptureRequest.CONTROL_AF_TRIGGER] = CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
      fragment.applyCaptureSettings(fragment.previewRequestBuilder)
      // The cancel trigger goes out once, before the repeating preview resumes.
      fragment.captureSession!!.capture(fragment.previewRequestBuilder!!.build(), fragment.captureCallback, fragment.cameraHandler)
      fragment.state = 0
      // This repeats the request built during session setup, so the cancel trigger set above is
      // not part of it.
      fragment.captureSession!!.setRepeatingRequest(fragment.previewRequest!!, fragment.captureCallback, fragment.cameraHandler)
    } catch (e: CameraAccessException) {
      AppController.getAppImplementation().showError(CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, e)
              .withMessage(fragment.getString(R.string.cannot_take_photo)))
    }

  }
}
