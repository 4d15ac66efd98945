/*
 * Checks Google Play services and then attaches the fragment's camera source to the holder's
 * preview and starts it. If the services check fails, an error dialog is shown but the camera
 * setup still runs. An IOException while starting releases the source and clears it from the
 * fragment.
 */
package app.ralralix.actions

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.CameraSource
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment
import com.talrerel.osmose.android.util.camera.CameraSourcePreview
import java.io.IOException

internal class CameraStartFunction(private val fragment: BarCodeFragment) : (BarCodeFragment.BarCodeViewHolder) -> Unit {
    override fun invoke(holder: BarCodeFragment.BarCodeViewHolder) {

        GoogleApiAvailability.getInstance().apply {
            // The application context is used for the check, not the holder's view context.
            val code: Int = isGooglePlayServicesAvailable(holder.context.applicationContext)
            if (code != ConnectionResult.SUCCESS) {
                // 9001 is passed as the dialog's request code, and execution continues after the
                // dialog is shown.
                getErrorDialog(fragment.activity, code, 9001)!!.show()
            }
        }

        //
        // - New camera source
        //

        val cameraSource: CameraSource? = fragment.cameraSource
        if (cameraSource != null) {
            try {
                val preview: CameraSourcePreview = holder.preview
                // Stop the previous source when there is none to start, then start the new one
                val newSource: CameraSource? = fragment.cameraSource
                // The source is read again from the fragment. When it is null, the old preview
                // source is stopped and the preview size is reset before the reference is
                // replaced.
                if (newSource == null) {
                    preview.cameraSource?.stop()
                    preview.previewSize = null
                }
                preview.cameraSource = newSource
                if (newSource != null) {
                    // The start flag is set before startCameraSource is called.
                    preview.startRequested = true
                    preview.startCameraSource()
                }
            } catch (e: IOException) {
                // The failed source is released and the fragment's field is set to null, so a
                // later call does not reuse it.
                cameraSource.release()
                fragment.cameraSource = null
            }
        }
    }
}
