/*
 * Releases the preview's camera source and detaches it from the preview. The null check makes a
 * second call a no-op, and a start call is needed to attach a source again.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.BarCodeFragment
import com.talrerel.osmose.android.util.camera.CameraSourcePreview

internal object CameraStopFunction : (BarCodeFragment.BarCodeViewHolder) -> Unit {
    override fun invoke(holder: BarCodeFragment.BarCodeViewHolder) {
        val preview: CameraSourcePreview = holder.preview
        if (preview.cameraSource != null) {
            preview.cameraSource!!.release()
            preview.cameraSource = null
        }
    }
}
