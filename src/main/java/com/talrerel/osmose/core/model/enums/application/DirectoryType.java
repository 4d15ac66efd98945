package com.talrerel.osmose.core.model.enums.application;

/** A directory type for Application structure. */
public enum DirectoryType {
  /**
   * Kinds of directories inside the application structure.
   */
  CACHE,
  USER_CAPTURE,
  USER_CAPTURE_MASK,
  PROJECT_SCREENSHOT,
  TEMP,
}
