/*
 * Runs a camera preview on a texture view inside a fragment and leaves the device work to
 * subclasses through abstract open, close, resize and capture hooks. onResume opens the camera at
 * once if the preview surface exists, or waits for the surface listener; onPause stops rotation
 * tracking and closes it. A one-permit semaphore is taken in openCamera and given back only in
 * onCameraOpened, so closeCamera waits until an opening has reported in. Photo requests arrive as
 * actions from the app's API client, and results go to its white page controller with the camera
 * properties stored at open time.
 */
package com.talrerel.osmose.android.activities.fragments.camera

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.TextureView.SurfaceTextureListener
import android.view.View
import android.view.ViewGroup
import d.a.a.b.g.geometry.FloatPoint
import d.a.a.b.g.geometry.IntPoint
import app.view.ActionListener
import app.view.ActionListener.Action
import app.controller2.AppController
import app.dorraren.ConfiguratorController
import app.crash.report.CrashReport
import app.catalog.actions.CacheUtils
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.AutoFitTextureView
import java.io.File
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * If a subclass never calls onCameraOpened after openCameraDevice, the permit stays taken, so the
 * next closeCamera blocks and the next openCamera gives up after 2.5 s and throws.
 */
abstract class _CameraFragmentBase : BaseFragment<_CameraFragmentBase.ViewHolder>(), ActionListener {
    class ViewHolder(root: View) : BaseContent(root) {
        public override fun onCreate2(saveState: Bundle?) {
        }

        /**
         * Looked up on first access and then kept, so it must not be read before the holder has
         * its root view.
         */
        val textureView: AutoFitTextureView by lazy { this.findView<AutoFitTextureView>(R.id.fragment_camera_texture) }
    }

    // Called when the display rotation changes
    abstract fun onDisplayRotationChanged(activityRotation: Int)

    /**
     * Created in onCreate, enabled in onResume, disabled in onPause and dropped in onDestroy.
     */
    private var orientationListener: OrientationEventListener? = null

    /**
     * true while the camera is open, false once it is closed.
     */
    private var cameraOpened = false
    /**
     * Shared by openCamera, onCameraOpened and closeCamera; the permit stays held across calls
     * from the start of an opening until onCameraOpened.
     */
    private val cameraOpenCloseLock = Semaphore(1)

    // Opens the camera once the preview surface is available
    private val surfaceTextureListener: SurfaceTextureListener =
            object : SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(
                        texture: SurfaceTexture,
                        width: Int,
                        height: Int,
                ) {
                    openCamera(this@_CameraFragmentBase, width, height)
                }

                override fun onSurfaceTextureSizeChanged(
                        texture: SurfaceTexture,
                        width: Int,
                        height: Int,
                ) {
                    // Size changes go straight to the subclass; the camera is not closed or
                    // reopened here.
                    onViewSizeChanged(width, height)
                }

                // Returning true lets the view release the SurfaceTexture itself after this call.
                override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = true

                override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
                }
            }

    // Camera properties
    private val maxCameraResolution = IntPoint(0, 0)
    /**
     * These stay at zero until onCameraOpened fills them, so a photo reported before that carries
     * zero values.
     */
    private val focalLength = FloatPoint(0.0f, 0.0f)
    private val sensorSize = FloatPoint(0.0f, 0.0f)

    public override fun createViewHolder(root: View): ViewHolder = ViewHolder(root)

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers for actions such as the take-photo request; onDetach undoes this so a detached
        // fragment receives no actions.
        AppController.getApiClient().addActionListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reports display rotation changes once the device has turned past a 90 degree step
        orientationListener =
                object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
                    private val stepDegrees = 90
                    // The value -1 marks that nothing has been recorded yet, so the first rotation
                    // check always counts as a change.
                    private var lastStep = -1
                    private var lastRotation = -1

                    override fun onOrientationChanged(orientation: Int) {
                        if (activity == null || !isAdded) {
                            return
                        }
                        if (lastStep == -1) {
                            lastStep = orientation / stepDegrees
                            // records the current display rotation
                            rotationChanged()
                        } else if (orientation / stepDegrees != lastStep) {
                            // Example: moving from 80 to 100 degrees changes the step from 0 to 1;
                            // if the display has not rotated yet, lastStep is kept, so later
                            // callbacks in step 1 check again until it does.
                            if (rotationChanged()) {
                                lastStep = orientation / stepDegrees
                                val activity: Activity = requireActivity()
                                val display: Display? =
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            activity.display
                                        } else {
                                            @Suppress("DEPRECATION") activity.windowManager.defaultDisplay
                                        }
                                // A missing display is reported as rotation 0.
                                onDisplayRotationChanged(display?.rotation ?: 0)
                            }
                        }
                    }

                    private fun rotationChanged(): Boolean {
                        val activity: Activity = requireActivity()
                        var display: Display? = null
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            display = activity.display
                        } else {
                            val windowManager = activity.windowManager
                            display = @Suppress("DEPRECATION") windowManager.defaultDisplay
                        }
                        // This is one of the display rotation constants, 0 to 3, not a value in
                        // degrees.
                        val rotation: Int = display?.rotation ?: 0
                        if (rotation != lastRotation) {
                            lastRotation = rotation
                            return true
                        }
                        return false
                    }
                }
    }

    public override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_camera, container, false)
        setupViewHolder(root, savedInstanceState)
        return root
    }

    override fun onDestroy() {
        // onPause and onResume dereference this field with !!, so neither may run after onDestroy.
        orientationListener = null
        super.onDestroy()
    }

    public override fun onDetach() {
        AppController.getApiClient().removeActionListener(this)
        super.onDetach()
    }

    override fun onPause() {
        // Tracking stops before the camera is closed, so no rotation callback reaches the subclass
        // while the camera is closing.
        orientationListener!!.disable()
        closeCamera()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        orientationListener!!.enable()
        withView {
            // A surface that already exists does not fire its available callback again, so the
            // camera is opened here directly.
            if (textureView.isAvailable) {
                openCamera(this@_CameraFragmentBase, textureView.width, textureView.height)
            } else {
                textureView.surfaceTextureListener = surfaceTextureListener
            }
        }
    }

    fun closeCamera() {
        try {
            // Blocks until any opening in progress has given back the permit through
            // onCameraOpened.
            cameraOpenCloseLock.acquire()
            if (cameraOpened) {
                closeCameraDevice()
            }
            // Reset even when nothing was open, so a repeated close does not reach
            // closeCameraDevice.
            cameraOpened = false
        } catch (e: InterruptedException) {
            // An interrupted wait is rethrown as an unchecked exception.
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraOpenCloseLock.release()
        }
    }

    abstract fun closeCameraDevice()

    abstract fun onViewSizeChanged(viewWidth: Int, viewHeight: Int)

    abstract fun openCameraDevice(width: Int, height: Int)

    abstract fun takePhoto(output: File)

    fun onCameraOpened(maxCameraResolution: IntPoint, focalLength: FloatPoint, sensorSize: FloatPoint) {
        // Gives back the permit taken in openCamera, which lets a waiting closeCamera proceed.
        cameraOpenCloseLock.release()
        // The fields are updated through set on their existing point objects instead of being
        // reassigned.
        this.maxCameraResolution.set(maxCameraResolution)
        this.focalLength.set(focalLength)
        this.sensorSize.set(sensorSize)
    }

    /** Called when the camera hands over the picture's data, before it is saved. */
    open fun onPictureCaptured() {
    }

    fun notifyPhotoCancelled() {
        // Without a ready client the event is dropped silently; otherwise the client is cast to
        // ConfiguratorController.
        if (!AppController.getApiClient().isReady()) return
        (AppController.getApiClient() as ConfiguratorController).whitePageController.onCaptureCancelled()
    }

    fun notifyPhotoTaken(file: File) {
        if (!AppController.getApiClient().isReady()) return
        (AppController.getApiClient() as ConfiguratorController).whitePageController
                .onCaptureSaved(file, maxCameraResolution, focalLength, sensorSize)
    }

    override fun onAction(input: Action) {
        when (input) {
            Action.WHITEPAGE_TAKE_PHOTO -> {
                // Every capture uses the same cache file name, and the subclass writes the picture
                // to that file.
                val file = CacheUtils.getCacheFile(requireContext(), "temporary_picture.jpg")
                takePhoto(file)
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Takes the fragment as a parameter; it is called from onResume and from the surface
         * listener.
         */
        private fun openCamera(fragment: _CameraFragmentBase, width: Int, height: Int) {
            try {
                // Waits at most 2500 ms for the permit; the timeout exception is not caught here
                // and goes to the caller.
                if (!fragment.cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    throw RuntimeException("Time out waiting to lock camera opening.")
                }
                fragment.openCameraDevice(width, height)
                // Set while the permit is still held, so closeCamera only reads it after
                // onCameraOpened has released the permit.
                fragment.cameraOpened = true
            } catch (e: InterruptedException) {
                // An interrupted wait is shown to the user as a displayed error with the no-camera
                // message instead of being rethrown.
                val reporter = AppController.getAppImplementation()
                val report = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, e)
                report.message = fragment.getString(R.string.error_no_camera)
                reporter.showError(report)
            }
        }
    }
}
