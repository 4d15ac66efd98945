package app.capture.actions

import d.a.a.b.g.geometry.FloatPoint
import d.a.a.b.g.geometry.IntPoint
import java.io.File

/** Notify of the result when a capture is completed  */
interface CaptureCallback {
    /**
     * Called when the capture is ready.
     */
    fun onCaptureReady()

    /**
     * Called when the capture failed or was cancelled: no picture comes.
     */
    fun onCaptureCancelled()

    fun onCaptureSaved(
        file: File,
        textureSize: IntPoint,
        cameraPosition: FloatPoint,
        cameraDirection: FloatPoint
    )
}
