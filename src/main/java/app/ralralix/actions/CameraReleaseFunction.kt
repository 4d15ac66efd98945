/*
 * Stops the preview's current camera source, if there is one, and clears its preview size. The
 * source stays attached to the preview so that it can be started again.
 */
package app.ralralix.actions

import com.talrerel.osmose.android.activities.fragments.BarCodeFragment
import com.talrerel.osmose.android.util.camera.CameraSourcePreview

internal object CameraReleaseFunction : (BarCodeFragment.BarCodeViewHolder) -> Unit {
    override fun invoke(holder: BarCodeFragment.BarCodeViewHolder) {
        val preview: CameraSourcePreview = holder.preview
        preview.cameraSource?.stop()
        preview.previewSize = null
    }
}
