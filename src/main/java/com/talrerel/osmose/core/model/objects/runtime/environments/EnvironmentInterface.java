/*
 * Contract shared by project environments. The self-referencing type parameter lets copyIn,
 * environmentEquals and compareTo take the concrete environment type rather than any environment.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import java.io.Serializable;

/**
 * An environment of a project (room, captures, white page): it can be emptied, copied, compared,
 * and prepared for creation as a new project.
 *
 * @param <T> the implementing type
 */
public interface EnvironmentInterface<T extends EnvironmentInterface<T>> extends Comparable<T>, Serializable {
  void clear();

  boolean isEmpty();

  /**
   * @return the path or URL of the photo representing this environment, or null
   */
  String mainPhoto();

  /**
   * Readies the environment to be saved as a new one, copying its files when cloneFiles is set.
   */
  void prepareForCreation(boolean cloneFiles);

  /**
   * Forgets the stored ids, so that the environment is saved as new.
   */
  void removeAllIds();

  /**
   * Writes this environment's values into an existing destination instead of returning a new
   * object.
   */
  void copyIn(T destination);

  boolean environmentEquals(T other);

  int environmentHashCode();
}
