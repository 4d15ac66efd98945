/*
 * Opens the first back-facing camera through the legacy android.hardware.Camera API, chooses
 * picture and preview sizes, sets focus, antibanding and display orientation, and streams the
 * preview into the base class's texture view. openCameraDevice must run first, because it fills
 * camera and cameraInfo, which the rotation, capture and close methods dereference with !!.
 * displayOrientation is written by setDisplayRotation and read by takePhoto, so saved photos get
 * the same rotation as the preview. Results reach the base class through onCameraOpened,
 * onPictureCaptured and notifyPhotoTaken. The nested CameraSize types supply the aspect-ratio and
 * area comparisons used to rank candidate sizes.
 */
package com.talrerel.osmose.android.activities.fragments.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.view.Surface
import android.view.WindowManager
import d.a.a.b.g.geometry.FloatPoint
import d.a.a.b.g.geometry.IntPoint
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.abs
import kotlin.math.tan

internal class CameraFragment : _CameraFragmentBase() {
    private var camera: Camera? = null
    private var cameraInfo: Camera.CameraInfo? = null
    /**
     * Last angle passed to setDisplayOrientation, from 0 to 359 degrees; takePhoto rotates
     * captured bitmaps by it.
     */
    private var displayOrientation: Int = 0

    /**
     * Stops the preview around the orientation change and then restarts it; does nothing while no
     * camera is open.
     */
    override fun onDisplayRotationChanged(activityRotation: Int) {
        camera?.let {
            it.stopPreview()
            setDisplayRotation(activityRotation)
            it.startPreview()
        }
    }

    override fun openCameraDevice(width: Int, height: Int) {
        val sdkInt = Build.VERSION.SDK_INT
        // 1. Find back-facing camera
        val cameraCount = Camera.getNumberOfCameras()
        this.camera = null
        cameraInfo = null
        val newCameraInfo = Camera.CameraInfo()
        // Takes the first camera whose facing is back; the reused CameraInfo is kept only on that
        // match, so it describes the opened camera.
        for (cameraId in 0 until cameraCount) {
            Camera.getCameraInfo(cameraId, newCameraInfo)
            if (newCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.open(cameraId)
                cameraInfo = newCameraInfo
                break
            }
        }
        // 2. Dummy test if opened
        if (camera == null) {
            throw IllegalStateException("Could not find back camera !")
        }
        val activity = requireActivity()
        // 3. Get good size texture dimension
        // Calculate best size for picture
        // At least 1080 width or height
        // Closer to screen aspect ratio
        val windowManager: WindowManager = activity.windowManager
        // Window size in pixels comes from the window bounds on API 30 (R) and later, otherwise
        // from the default display size.
        val displaySize = Point()
        if (sdkInt >= Build.VERSION_CODES.R) {
            val bounds: Rect = windowManager.currentWindowMetrics.bounds
            displaySize.x = bounds.width()
            displaySize.y = bounds.height()
        } else {
            windowManager.defaultDisplay.getSize(displaySize)
        }
        val viewWidth = displaySize.x
        val viewHeight = displaySize.y
        // The window's aspect ratio is the target, e.g. a 1080x2340 portrait window gives 0.4615.
        val closestPictureSize = PictureSize(viewWidth, viewHeight)
        var mainSize = PictureSize(camera!!.parameters.pictureSize)
        var largestSize = PictureSize(camera!!.parameters.pictureSize)
        // Keeps the size with a side of at least 1080 whose aspect ratio is nearest the window's,
        // with ties going to the larger area; the current picture size is the starting value even
        // if it is below the minimum. E.g. against 0.4615, 4000x3000 (distance 0.872) beats
        // 1920x1080 (distance 1.316).
        for (size in camera!!.parameters.supportedPictureSizes) {
            val s = PictureSize(size)
            if (
                s.isAtLeastMinimum &&
                (
                    s.aspectDistance(closestPictureSize) < mainSize.aspectDistance(closestPictureSize) ||
                        (s.aspectDistance(closestPictureSize).compareTo(mainSize.aspectDistance(closestPictureSize)) == 0) &&
                        s.area > mainSize.area
                    )
            ) {
                mainSize = s
            }
            if (s.area > largestSize.area) {
                largestSize = s
            }
        }
        // The picture size reported to the view follows mainSize, the same size passed to
        // setPictureSize below.
        val pictureSize = IntPoint(
            mainSize.width,
            mainSize.height,
        )
        // Calculate best dimensions for preview window
        // At least 1080 width or height
        // Closer to picture aspect ratio
        // Closer to picture area
        val closestPreviewSize = PreviewSize(mainSize)
        var previewSize = PreviewSize(camera!!.parameters.previewSize)
        // Same ranking against the chosen picture size, but ties go to the area nearest the
        // picture's. For a 4000x3000 picture, 1920x1440 (area off by 9,235,200) beats 1440x1080
        // (off by 10,444,800).
        for (size in camera!!.parameters.supportedPreviewSizes) {
            val s = PreviewSize(size)
            if (
                s.isAtLeastMinimum &&
                (
                    (s.aspectDistance(closestPreviewSize) < previewSize.aspectDistance(closestPreviewSize)) ||
                        ((
                            s.aspectDistance(closestPreviewSize)
                                .compareTo(previewSize.aspectDistance(closestPreviewSize)) == 0
                            ) && (abs(s.area - closestPreviewSize.area)
                            .toFloat() < abs(previewSize.area - closestPreviewSize.area).toFloat()))
                    )
            ) {
                previewSize = s
            }
        }
        // Changes to this parameters object take effect only when it is assigned back to
        // camera.parameters below.
        val parameters = camera!!.parameters
        // 5. Set size for captured images and preview
        // Image
        parameters.setPictureSize(mainSize.width, mainSize.height)
        val realWorldDistance = FloatPoint(0.0f, 0.0f)
        val viewAngle = FloatPoint(0.0f, 0.0f)
        var isLandscape = false
        val display =
            if (sdkInt >= Build.VERSION_CODES.R) activity.display else windowManager.defaultDisplay
        // Every rotation sets the same preview size and leaves isLandscape false; a null display
        // counts as ROTATION_0.
        when (display?.rotation ?: Surface.ROTATION_0) {
            Surface.ROTATION_0 -> {
                isLandscape = false
                parameters.setPreviewSize(previewSize.width, previewSize.height)
            }
            Surface.ROTATION_90 -> {
                isLandscape = false
                parameters.setPreviewSize(previewSize.width, previewSize.height)
            }
            Surface.ROTATION_180 -> {
                isLandscape = false
                parameters.setPreviewSize(previewSize.width, previewSize.height)
            }
            Surface.ROTATION_270 -> {
                isLandscape = false
                parameters.setPreviewSize(previewSize.width, previewSize.height)
            }
        }

        // 7. Optimize camera quality
        // Focus mode: continuous picture, else auto, else infinity, else keep the current one
        parameters.focusMode = parameters.supportedFocusModes.let {
            if (it.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            } else if (it.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                Camera.Parameters.FOCUS_MODE_AUTO
            } else if (it.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                Camera.Parameters.FOCUS_MODE_INFINITY
            } else {
                parameters.focusMode
            }
        }

        // Use automatic anti-banding when supported
        val supportedAntibanding = parameters.supportedAntibanding
        // supportedAntibanding may be null, so it is checked before contains is called.
        if (supportedAntibanding != null && supportedAntibanding.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
            parameters.antibanding = Camera.Parameters.ANTIBANDING_AUTO
        }

        // 6. Calculate focal lenghts and view angle
        val focalLength = parameters.focalLength
        realWorldDistance.x = focalLength
        realWorldDistance.y = focalLength
        // The view angles are reported in degrees and converted to radians for tan.
        val halfHorizontalViewAngle = Math.toRadians(parameters.horizontalViewAngle.toDouble()).toFloat()
        val halfVerticalViewAngle = Math.toRadians(parameters.verticalViewAngle.toDouble()).toFloat()
        // Width of the field of view at the focal distance, 2 * tan(angle / 2) * focal length: 60
        // degrees with a focal length of 4 gives 2 * 0.577 * 4 = 4.62, in millimetres like the
        // focal length.
        viewAngle.x =
            tan(halfHorizontalViewAngle / 2) * 2.0f * realWorldDistance.x
        viewAngle.y =
            tan(halfVerticalViewAngle / 2) * 2.0f * realWorldDistance.y

        // 8. Apply changed parameters
        camera!!.parameters = parameters
        // Needs the cameraInfo set above and runs after the parameters are applied.
        setDisplayRotation(windowManager.defaultDisplay.rotation)

        // 9. Mount in view
        // We have a texture view
        withView {
            // With isLandscape false this passes the preview width and then its height.
            textureView.setAspectRatio(
                if (isLandscape) {
                    previewSize.height
                } else {
                    previewSize.width
                },
                if (isLandscape) {
                    previewSize.width
                } else {
                    previewSize.height
                },
            )
            try {
                // The preview draws into the view's SurfaceTexture, which startPreview below needs
                // as its target.
                this@CameraFragment.camera!!.setPreviewTexture(textureView.surfaceTexture)
            } catch (e: IOException) {
                onCameraOpened(
                    pictureSize,
                    realWorldDistance,
                    viewAngle,
                )
            }
        }

        camera!!.startPreview()
        onCameraOpened(pictureSize, realWorldDistance, viewAngle)
    }

    /**
     * Needs an open camera. The JPEG callback decodes the bytes, rotates them by
     * displayOrientation, encodes them again at quality 85 into output, notifies the base class
     * and restarts the preview.
     */
    override fun takePhoto(output: File) {
        camera!!.takePicture(null, null) { data, _ ->
            onPictureCaptured()
            val currentOrientation = displayOrientation
            var bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            if (currentOrientation != 0) {
                val matrix = Matrix()
                // Rotating by displayOrientation keeps the saved image upright in the same way as
                // the preview; e.g. 90 turns a 4000x3000 image into 3000x4000.
                matrix.postRotate(currentOrientation.toFloat())
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
            bitmap?.let {
                val directory = output.parentFile
                // Only the immediate parent directory is created, and writing is skipped when it
                // cannot be made.
                if (directory != null && (directory.exists() || directory.mkdir())) {
                    var fileOutputStream: FileOutputStream? = null
                    try {
                        fileOutputStream = FileOutputStream(output)
                        it.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        fileOutputStream?.let {
                            try {
                                it.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            // Called whether or not the file was written.
            notifyPhotoTaken(output)
            // Fixing the preview after taking the picture
            camera!!.startPreview()
        }
    }

    override fun onViewSizeChanged(viewWidth: Int, viewHeight: Int) {
    }

    private fun setDisplayRotation(activityRotation: Int) {
        // From official doc :
        // https://developer.android.com/reference/android/hardware/Camera.html#setDisplayOrientation(int)
        val displayMatchingAngle = when (activityRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Adding 360 keeps the value non-negative before the modulo: sensor orientation 90 with
        // ROTATION_270 gives (90 - 270 + 360) % 360 = 180, and with ROTATION_0 gives 90.
        displayOrientation = (cameraInfo!!.orientation - displayMatchingAngle + 360) % 360
        camera!!.setDisplayOrientation(displayOrientation)
    }

    override fun closeCameraDevice() {
        // Assumes openCameraDevice succeeded, since both calls dereference camera with !!.
        camera!!.stopPreview()
        camera!!.release()
    }

    abstract class CameraSize(val width: Int, val height: Int) {
        /**
         * Width divided by height, so 4000x3000 gives 1.333 and 1080x1920 gives 0.5625.
         */
        val aspectRatio: Float = width.toFloat() / height.toFloat()
        val area: Long = (width * height).toLong()
        abstract val minDimension: Int
        /**
         * True when either side reaches minDimension: 1440x1080 passes with 1080, but 1280x720
         * does not.
         */
        val isAtLeastMinimum: Boolean
            get() = width >= minDimension || height >= minDimension

        fun aspectDistance(other: CameraSize): Float {
            return abs(aspectRatio - other.aspectRatio)
        }
    }

    class PictureSize : CameraSize {

        constructor(size: Camera.Size) : super(
            size.width,
            size.height,
        )

        constructor(width: Int, height: Int) : super(
            width,
            height,
        )

        override val minDimension: Int
            get() = 1080
    }

    class PreviewSize : CameraSize {

        constructor(size: Camera.Size) : super(
            size.width,
            size.height,
        )

        /**
         * Lets the chosen picture size serve as the target for the preview comparisons.
         */
        constructor(size: CameraSize) : super(
            size.width,
            size.height,
        )

        override val minDimension: Int
            get() = 1080
    }
}
