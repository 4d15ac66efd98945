package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

/**
 * A photo of a room that furniture is shown on: a server capture, a user capture or a white page
 * capture.
 */
public interface Capture {
  /**
   * @return the path or URL of the photo to show, or null if there is none
   */
  String photoToDisplay();
}
