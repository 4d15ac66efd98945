package app.camera.capture

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.os.Build
import android.view.Surface
import app.controller2.AppController
import app.crash.report.CrashReport
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragmentV21
import com.talrerel.osmose.android.activities.fragments.camera._CameraFragmentBase
import com.talrerel.osmose.android.jcbordelet.R
import java.util.concurrent.Executors

/**
 * It creates the capture session, but does nothing about what to do next, leaving the
 * rest to [PreviewSessionStateCallback] and [PreviewConfigStateCallback]
 */
class PreviewSurfaceSetup(val fragment: CameraFragmentV21) : (_CameraFragmentBase.ViewHolder) -> Unit {
  /**
   * Needs a ready surface texture, a known preview size and an open camera device and image
   * reader; the non-null assertions throw if any is missing.
   */
  override fun invoke(content: _CameraFragmentBase.ViewHolder) {
    try {
      val texture = content.textureView.surfaceTexture!!

      // We configure the size of default buffer to be the size of camera preview we want.
      texture.setDefaultBufferSize(fragment.previewSize!!.width, fragment.previewSize!!.height)

      // This is the output Surface we need to start preview.
      val surface = Surface(texture)

      // We set up a CaptureRequest.Builder with the output Surface.
      fragment.previewRequestBuilder = fragment.cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
      // Only the preview surface is a target; the image reader surface is added to the session for
      // still captures but not to the preview request.
      fragment.previewRequestBuilder!!.addTarget(surface)

      val callback = PreviewConfigStateCallback(this)
      // SessionConfiguration with an executor requires API 28, so older devices use the deprecated
      // list-based overload.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        fragment.cameraDevice!!.createCaptureSession(SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
            arrayOf(OutputConfiguration(surface), OutputConfiguration(fragment.imageReader!!.surface)).asList(),
            Executors.newSingleThreadExecutor(), callback))
      } else {
        // A null handler makes the callback run on the calling thread's looper.
        @Suppress("DEPRECATION")
        fragment.cameraDevice!!.createCaptureSession(arrayOf(surface, fragment.imageReader!!.surface).asList(),
            PreviewSessionStateCallback(this),
            null
        )
      }
    } catch (e: CameraAccessException) {
      AppController.getAppImplementation().showError(CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, e)
              .withMessage(fragment.getString(R.string.error_no_camera)))
    }

  }
}
