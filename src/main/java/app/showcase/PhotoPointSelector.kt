package app.showcase

import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/**
 * Interface representing an object that can handle multiple listeners for a PhotoPointOfInformation.
 */
interface PhotoPointSelector {

  /**
   * The source listener is passed so the selector can tell which listener triggered the selection.
   */
  fun selectPoint(source: PhotoPointListener?, pointOfInformation: PhotoPointOfInformation?)

  /**
   * Registers a listener to be told about selected points; removeListener undoes it.
   */
  fun addListener(listener: PhotoPointListener)
  fun removeListener(listener: PhotoPointListener)
}
