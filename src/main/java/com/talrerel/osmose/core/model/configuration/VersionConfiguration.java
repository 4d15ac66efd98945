/*
 * Holds version-wide default constants, and the private constructor keeps the class from being
 * instantiated.
 */
package com.talrerel.osmose.core.model.configuration;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

/**
 * Defaults of the version-wide settings.
 */
public final class VersionConfiguration {
  /**
   * Visualization mode used when the company gives none, as the company table falls back to.
   */
  public static final Mode3d VISUALIZATION_MODE = Mode3d.VIEWER;

  private VersionConfiguration() {
  }
}
