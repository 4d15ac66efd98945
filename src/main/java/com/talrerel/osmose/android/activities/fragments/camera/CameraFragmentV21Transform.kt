/*
 * Builds a Matrix that fits and rotates the fragment's preview buffer onto a texture view of the
 * given size for the current display rotation. It is invoked as a function on the base class's
 * ViewHolder and does nothing while previewSize is null.
 */
package com.talrerel.osmose.android.activities.fragments.camera

import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.view.Surface
import kotlin.math.max

class CameraFragmentV21Transform(
    private val fragment: CameraFragmentV21,
    private val viewWidth: Int,
    private val viewHeight: Int
) : (_CameraFragmentBase.ViewHolder) -> Unit {

    override fun invoke(scope: _CameraFragmentBase.ViewHolder) {
        fragment.previewSize?.let { previewSize ->

            val activity = fragment.requireActivity()
            val display =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    activity.display
                else
                    activity.windowManager.defaultDisplay

            // Determine a matrix that will transform the textureView
            val rotation = display?.rotation ?: 0
            val matrix = Matrix()
            val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
            // Width and height are swapped because the buffer is rotated 90° from the screen.
            val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
            val centerX = viewRect.centerX()
            val centerY = viewRect.centerY()

            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                // The preview is 90° rotated from the screen
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
                // The larger ratio makes the preview cover the whole view and crop any overflow: a
                // 1080x1920 view with a 1920x1080 preview gives max(1.778, 0.5625) = 1.778.
                val scale = max(
                    viewHeight.toFloat() / previewSize.height,
                    viewWidth.toFloat() / previewSize.width
                )
                matrix.postScale(scale, scale, centerX, centerY)
                // ROTATION_90 (1) gives -90° and ROTATION_270 (3) gives 90°.
                matrix.postRotate(90f * (rotation - 2), centerX, centerY)
            } else if (rotation == Surface.ROTATION_180) {
                // The preview is 180° rotated from the screen
                matrix.postRotate(180f, centerX, centerY)
            }
            scope.textureView.setTransform(matrix)
        }
    }
}
