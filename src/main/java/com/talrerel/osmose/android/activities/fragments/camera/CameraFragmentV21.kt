/*
 * Opens the first back-facing camera and chooses a preview size with the same aspect ratio, within
 * 1920x1080. It also sets up a JPEG reader at the largest output size, and runs capture and image
 * callbacks on a background handler thread. Taking a photo triggers autofocus on the preview
 * builder; the capture callback watches the autofocus state and, once it settles, sends a still
 * capture into the reader. The photo reaches the main thread only after the reader has written the
 * file and the still capture has reported completion; two flags, cleared at each request, track
 * these two events. closeCameraDevice releases the session, device, reader and thread, in that
 * order.
 */
package com.talrerel.osmose.android.activities.fragments.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.graphics.SurfaceTexture
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Size
import app.camera.capture.PhotoCaptureCallback
import app.camera.capture.PreviewSizeAdjuster
import app.camera.capture.PreviewSurfaceSetup
import d.a.a.b.g.geometry.FloatPoint
import d.a.a.b.g.geometry.IntPoint
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Drives the back camera through the camera2 API: a preview session on the texture view (set up by
 * [PreviewSurfaceSetup]) and JPEG stills through an [ImageReader], taken once autofocus has settled.
 */
class CameraFragmentV21 : _CameraFragmentBase() {
    /**
     * takePhoto cancels at once while this builder is still null.
     */
    var previewRequestBuilder: CaptureRequest.Builder? = null
    var previewRequest: CaptureRequest? = null
    var previewSize: Size? = null
    /**
     * takePhoto and captureStill use it with !!, so a session has to be set before a photo is
     * asked for.
     */
    var captureSession: CameraCaptureSession? = null
    /**
     * Set in onOpened; set back to null on disconnect, on error and in closeCameraDevice.
     */
    var cameraDevice: CameraDevice? = null
    /**
     * Handler of the background thread used for capture results and reader images; null before
     * openCameraDevice and after closeCameraDevice.
     */
    var cameraHandler: Handler? = null
    var imageReader: ImageReader? = null

    /** 0 while previewing, [STATE_WAITING_FOCUS] from the focus trigger until the still is requested. */
    var state = 0
    /**
     * Where the pending photo is written; set back to null once delivered, or when the write
     * fails, and that also stops delivery.
     */
    var photoFile: File? = null

    private var cameraThread: HandlerThread? = null
    /**
     * imageSaved means the reader has handled the image, and captureDone that the still request
     * has completed; takePhoto resets both and deliverPhoto needs both.
     */
    private var imageSaved = false
    private var captureDone = false

    /** The preview's repeating callback: once a photo is asked for, it waits for focus, then takes the still. */
    val captureCallback: CameraCaptureSession.CaptureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            // Results that arrive outside the waiting-focus state are ignored, so ordinary frames
            // do nothing.
            if (state != STATE_WAITING_FOCUS) return
            val focus = result.get(CaptureResult.CONTROL_AF_STATE)
            // An AF state the device doesn't report, or a locked or inactive one, counts as
            // settled; any other state waits for a later result.
            if (focus == null || focus == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                    || focus == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                    || focus == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                // The state changes before the still is requested, so later results fail the check
                // above and cannot start a second still.
                state = STATE_CAPTURING
                captureStill()
            }
        }
    }

    override fun openCameraDevice(width: Int, height: Int) {
        val manager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Picks the first camera in the list whose lens faces back; when there is none, the
        // exception below is thrown.
        val cameraId = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
        } ?: throw IllegalStateException("Could not find back camera !")
        val characteristics = manager.getCameraCharacteristics(cameraId)
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        // This is the largest JPEG output by pixel area, and its shape filters the preview sizes.
        // Example: with 4032x3024, 1440x1080 passes because 1440*3024 == 1080*4032, but 1920x1080
        // fails. If no size matches, the preview uses the JPEG size itself.
        val largest = map.getOutputSizes(ImageFormat.JPEG).maxByOrNull { it.width.toLong() * it.height }!!
        // The preview keeps the photo's shape and stays within 1920x1080.
        previewSize = map.getOutputSizes(SurfaceTexture::class.java)
                .filter { it.width <= 1920 && it.height <= 1080 && it.width * largest.height == it.height * largest.width }
                .maxByOrNull { it.width.toLong() * it.height } ?: Size(largest.width, largest.height)
        // Takes the first focal length listed, or 0 when none is listed; the same value is
        // reported for both axes.
        val focal = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.firstOrNull() ?: 0f
        // May be null, and the sensor size reported below is then 0x0.
        val sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)

        // A dedicated thread keeps image and capture callbacks off the main thread;
        // closeCameraDevice quits it.
        cameraThread = HandlerThread("CameraBackground").also { it.start() }
        cameraHandler = Handler(cameraThread!!.looper)
        // The reader holds at most two images at once; each one is closed by use once its bytes
        // are copied.
        imageReader = ImageReader.newInstance(largest.width, largest.height, ImageFormat.JPEG, 2).apply {
            setOnImageAvailableListener({ reader -> reader.acquireNextImage()?.use { image ->
                val buffer = image.planes[0].buffer
                // A JPEG image has a single plane, so plane 0 holds the whole file; it is copied
                // before the image closes.
                val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
                photoFile?.let { file ->
                    try {
                        // If the write fails, the file is dropped, so deliverPhoto returns early
                        // and only the cancel notice goes out, posted to the main thread.
                        FileOutputStream(file).use { it.write(bytes) }
                    } catch (e: IOException) {
                        photoFile = null
                        Handler(Looper.getMainLooper()).post { notifyPhotoCancelled() }
                    }
                }
                // Set even when no file is pending; delivery then depends only on whether the
                // still request has completed as well.
                imageSaved = true
                deliverPhoto()
            } }, cameraHandler)
        }
        withView { PreviewSizeAdjuster(this@CameraFragmentV21)(this) }

        // Reports the JPEG size, the focal length on both axes and the sensor size. It runs on
        // open, on disconnect, on error and when opening throws, so the outcome is reported in
        // every case.
        val opened = { onCameraOpened(IntPoint(largest.width, largest.height), FloatPoint(focal, focal),
                FloatPoint(sensor?.width ?: 0f, sensor?.height ?: 0f)) }
        try {
            // Open and close callbacks run on the main looper, unlike capture callbacks, which run
            // on the background handler.
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    cameraDevice = camera
                    opened()
                    withView {
                        // Once the device is open, the transform for the current view size runs
                        // first, then the preview setup.
                        CameraFragmentV21Transform(this@CameraFragmentV21, textureView.width, textureView.height)(this)
                        PreviewSurfaceSetup(this@CameraFragmentV21)(this)
                    }
                }

                override fun onDisconnected(camera: CameraDevice) {
                    // The device is closed and forgotten, and the sizes are still reported.
                    camera.close()
                    cameraDevice = null
                    opened()
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    // An error is handled exactly like a disconnect.
                    onDisconnected(camera)
                }
            }, Handler(Looper.getMainLooper()))
        } catch (e: SecurityException) {
            // When opening throws, the sizes are still reported and a cancel notice follows.
            opened()
            notifyPhotoCancelled()
        } catch (e: CameraAccessException) {
            opened()
            notifyPhotoCancelled()
        }
    }

    override fun closeCameraDevice() {
        // quitSafely lets messages that are already due on the thread run before it stops.
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null
        cameraThread?.quitSafely()
        cameraThread = null
        cameraHandler = null
    }

    override fun onViewSizeChanged(viewWidth: Int, viewHeight: Int) {
        // Builds the transform object for the new view size and runs it on the view.
        withView(CameraFragmentV21Transform(this, viewWidth, viewHeight))
    }

    override fun onDisplayRotationChanged(activityRotation: Int) {
        // A rotation brings no size with it, so the texture view's current size is used.
        withView { CameraFragmentV21Transform(this@CameraFragmentV21, textureView.width, textureView.height)(this) }
    }

    /** Locks the focus; [captureCallback] takes the still once it has settled. */
    override fun takePhoto(output: File) {
        val builder = previewRequestBuilder ?: return notifyPhotoCancelled()
        photoFile = output
        // Both flags are reset so that completions from an earlier photo cannot trigger delivery
        // of this one.
        imageSaved = false
        captureDone = false
        try {
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
            // The state changes before the capture is sent, so the first result already finds the
            // fragment waiting for focus.
            state = STATE_WAITING_FOCUS
            // A one-shot capture that carries the focus trigger; its results go to captureCallback
            // on the background handler.
            captureSession!!.capture(builder.build(), captureCallback, cameraHandler)
        } catch (e: CameraAccessException) {
            // Set back to 0, so the capture callback ignores any results that follow.
            state = 0
            notifyPhotoCancelled()
        }
    }

    private fun captureStill() {
        try {
            // A new still request that targets only the reader's surface, with continuous-picture
            // focus and the shared exposure setting.
            val still = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            still.addTarget(imageReader!!.surface)
            still.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            applyCaptureSettings(still)
            // The repeating preview request stops before the still capture is sent.
            captureSession!!.stopRepeating()
            captureSession!!.capture(still.build(), PhotoCaptureCallback(this), cameraHandler)
        } catch (e: CameraAccessException) {
            state = 0
            notifyPhotoCancelled()
        }
    }

    /** The settings every request of this fragment shares: automatic exposure. */
    fun applyCaptureSettings(builder: CaptureRequest.Builder?) {
        builder?.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
    }

    /** The still capture has completed; the photo goes out once its image is written too. */
    fun onPhotoTaken(file: File) {
        // The image write and this completion may arrive in either order; whichever comes second
        // delivers the photo.
        captureDone = true
        deliverPhoto()
    }

    private fun deliverPhoto() {
        // With no pending file (already delivered, or the write failed) there is nothing to send.
        val file = photoFile ?: return
        if (imageSaved && captureDone) {
            // Cleared before posting, so a repeated call cannot send the same photo twice.
            photoFile = null
            Handler(Looper.getMainLooper()).post { notifyPhotoTaken(file) }
        }
    }

    companion object {
        /**
         * 0 is the previewing value; these two follow the focus trigger and the still request.
         */
        const val STATE_WAITING_FOCUS = 1
        const val STATE_CAPTURING = 2
    }
}
