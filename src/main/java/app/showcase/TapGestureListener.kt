/*
 * Turns single taps on an InteractiveImageView into marker selection. The first marker whose touch
 * bounds contain the tap is activated, or cleared if it is already active. Every listener then
 * receives the selected point, or null.
 */
package app.showcase

import android.view.GestureDetector
import android.view.MotionEvent
import com.talrerel.osmose.android.util.views.InteractiveImageView

/**
 * Toggles the marker under a single tap of an [InteractiveImageView].
 */
class TapGestureListener(
    private val view: InteractiveImageView
) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Returning true from onDown claims the gesture; otherwise the detector would not report the
     * later single tap.
     */
    override fun onDown(e: MotionEvent) = true

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val x: Float = e.x
        val y: Float = e.y

        view.adapter?.let { adapter ->
            val selectedEntry: Map.Entry<Int, InteractiveImageView.PointMarker>? = view.markers.entries.firstOrNull {
                // The coordinates are truncated to ints, and with overlapping bounds the first
                // entry in the map's iteration order wins.
                it.value.touchBounds.contains(x.toInt(), y.toInt())
            }
            selectedEntry?.let {
                val key: Int = it.key
                if (adapter.activatedId == key) {
                    adapter.activatedId = -1
                    view.listeners.forEach { listener ->
                        listener.selectPoint(view, null)
                    }
                } else {
                    adapter.activate(key)
                    view.listeners.forEach { listener ->
                        listener.selectPoint(view, adapter.points[key])
                    }
                }
                view.invalidate()
            }
            ?: run {
                adapter.activatedId = -1
                view.listeners.forEach { listener ->
                    listener.selectPoint(view, null)
                }
            }

            return true
        }

        // Without an adapter the tap is left unconsumed.
        return false
    }
}
