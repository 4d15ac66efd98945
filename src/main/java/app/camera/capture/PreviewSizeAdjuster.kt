package app.camera.capture

import android.content.res.Configuration
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragmentV21
import com.talrerel.osmose.android.activities.fragments.camera._CameraFragmentBase

/**
 * Updates the layout according to the available preview size
 */
class PreviewSizeAdjuster(val fragment: CameraFragmentV21) : (_CameraFragmentBase.ViewHolder) -> Unit {
  /**
   * Adapt the layout according to the preview size
   *
   * @param content The fragment's content
   */
  override fun invoke(content: _CameraFragmentBase.ViewHolder) {
    // In landscape the view takes the preview's width-to-height ratio; otherwise it is swapped,
    // since the sensor size is given in landscape terms. For example, a 1920x1080 preview gives
    // 1080x1920 in portrait.
    when (content.resources.configuration.orientation) {
      Configuration.ORIENTATION_LANDSCAPE -> content.textureView.setAspectRatio(fragment.previewSize!!.width, fragment.previewSize!!.height)
      else -> content.textureView.setAspectRatio(fragment.previewSize!!.height, fragment.previewSize!!.width)
    }
  }
}
