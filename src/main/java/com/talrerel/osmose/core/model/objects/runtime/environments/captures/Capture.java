package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

/**
 * A photo that a project's scene can be shown on: a server capture, a user capture or a white
 * page capture.
 */
public interface Capture {
  /** @return the path of the photo to show, or null when there is none */
  String photoToDisplay();
}
