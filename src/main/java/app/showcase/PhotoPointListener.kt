package app.showcase

import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/**
 * Listener notified with a PhotoPointOfInformation.
 */
interface PhotoPointListener {

  /**
   * Called with the point of information that was selected, or null when the selection is
   * cleared.
   */
  fun onPointOfInformation(pointOfInformation: PhotoPointOfInformation?)
}
