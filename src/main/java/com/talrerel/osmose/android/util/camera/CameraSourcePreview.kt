/*
 * A ViewGroup that holds one SurfaceView for a Mobile Vision camera preview and sizes its children
 * to the preview's aspect ratio. Starting needs two conditions: a caller sets cameraSource and
 * startRequested, and the surface callback must mark the surface available. startCameraSource is
 * tried again from surfaceCreated and from every layout pass, so whichever comes last starts the
 * camera. After a start, the preview size is read and a new layout is requested so the children
 * are resized to it.
 */
package com.talrerel.osmose.android.util.camera

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import androidx.annotation.RequiresPermission
import com.google.android.gms.common.images.Size
import com.google.android.gms.vision.CameraSource
import java.io.IOException

class CameraSourcePreview(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {
    private val surfaceView: SurfaceView

    /**
     * Set by the caller before a start, and cleared after a successful start so later layout
     * passes do not start the camera again.
     */
    var startRequested: Boolean = false

    private var surfaceAvailable: Boolean = false

    var cameraSource: CameraSource? = null
    var previewSize: Size? = null

    /**
     * Starts the camera preview once a start was requested and the surface is available.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    @Throws(IOException::class)
    fun startCameraSource() {
        if (startRequested && surfaceAvailable) {
            // cameraSource must be set whenever startRequested is true, or this throws.
            cameraSource!!.start(surfaceView.holder)
            previewSize = cameraSource!!.getPreviewSize()
            startRequested = false
            requestLayout()
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(surface: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startCameraSource()
            } catch (se: SecurityException) {
                Log.e(TAG, "Do not have permission to start the camera", se)
            } catch (e: IOException) {
                Log.e(TAG, "Could not start camera source.", e)
            }
        }

        override fun surfaceDestroyed(surface: SurfaceHolder) {
            surfaceAvailable = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The 320x240 fallback is used until a preview size is known.
        var width = 320
        var height = 240
        if (previewSize != null) {
            width = previewSize!!.width
            height = previewSize!!.height
        }

        // Swap width and height sizes when in portrait
        if (isPortraitMode) {
            val tmp = width
            width = height
            height = tmp
        }
        val viewWidth = right - left
        val viewHeight = bottom - top
        val layoutWidth: Int
        val layoutHeight: Int
        // Children fill one axis and overflow the other, keeping the preview ratio. For example, a
        // 1080x1920 view with a 640x480 preview (swapped to 480x640 in portrait) gives 1440 at
        // full width. That is below 1920, so the width at full height is 1920/640*480 = 1440, and
        // children are laid out at 1440x1920 from the top-left corner.
        val heightAtFullWidth = (viewWidth / width.toFloat() * height).toInt()
        if (heightAtFullWidth < viewHeight) {
            val widthAtFullHeight = (viewHeight / height.toFloat() * width).toInt()
            layoutWidth = widthAtFullHeight
            layoutHeight = viewHeight
        } else {
            layoutWidth = viewWidth
            layoutHeight = heightAtFullWidth
        }
        for (i in 0 until childCount) {
            getChildAt(i).layout(0, 0, layoutWidth, layoutHeight)
        }
        try {
            startCameraSource()
        } catch (se: SecurityException) {
            Log.e(TAG, "Do not have permission to start the camera", se)
        } catch (e: IOException) {
            Log.e(TAG, "Could not start camera source.", e)
        }
    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape, so the sizes
     * are not swapped.
     */
    private val isPortraitMode: Boolean
        private get() {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return false
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return true
            }
            Log.d(TAG, "isPortraitMode returning false by default")
            return false
        }

    companion object {
        private const val TAG = "CameraSourcePreview"
    }

    init {
        surfaceView = SurfaceView(context)
        surfaceView.holder.addCallback(SurfaceCallback())
        addView(surfaceView)
    }
}
