/*
 * Reads the current display rotation and window size from an activity, choosing the API 30+ calls
 * or the older default-display calls by SDK level.
 */
package app.device

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Display
import android.view.Surface

object DisplayUtils {

    fun getRotation(activity: Activity): Int {

        val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display
        } else {
            activity.windowManager.defaultDisplay
        }

        // A null display falls back to ROTATION_0, so callers always get a valid Surface rotation
        // constant.
        return display?.rotation ?: Surface.ROTATION_0
    }

    fun getDisplaySize(activity: Activity): Point {
        val point = Point()

        val windowManager = activity.windowManager

        // On API 30+ the size is the current window's bounds; earlier it is the default display's
        // size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val bounds: Rect = windowMetrics.bounds
            point.x = bounds.width()
            point.y = bounds.height()
        } else {
            val display: Display = windowManager.defaultDisplay
            display.getSize(point)
        }

        return point
    }

}
