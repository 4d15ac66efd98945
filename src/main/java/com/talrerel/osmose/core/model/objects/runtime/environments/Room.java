/*
 * Holds one 3D room configuration as the environment for ROOM_3D mode. The configuration instance
 * is final and is never replaced: setters and copies write into it through copyIn. Emptiness,
 * visibility and id matching are layered checks on that one configuration.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Photo;

import app.common.CommonUtils;

import java.util.List;

public class Room implements EnvironmentInterface<Room> {
  private final Configuration configuration = new Configuration();

  @Override
  public void clear() {
    configuration.clearAll();
  }

  /** @return The {@link Configuration} of this room. */
  public Configuration configuration() {
    return configuration;
  }

  /**
   * For example, with a displayable configuration whose instance id is 7, passing 7 returns the
   * configuration and passing 8 returns null. Any id of zero or below never matches.
   */
  public Configuration configurationIfMatch(long configurationId) {
    return matches(configurationId) ? configuration : null;
  }

  @Override
  public int environmentHashCode() {
    // A non-displayable room hashes to 0, whatever its configuration holds.
    if (isEmpty()) return 0;
    int result = CommonUtils.combineHash(0, configuration);
    return CommonUtils.combineHash(result, configuration);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return environmentEquals((Room) o);
  }

  @Override
  public int hashCode() {
    return environmentHashCode();
  }

  @Override
  public boolean isEmpty() {
    return !configuration.canBeDisplayed();
  }

  public boolean isVisible() {
    // Visible is stricter than non-empty: the configuration must also carry a positive instance
    // id.
    return !isEmpty() && configuration.instanceId() > 0;
  }

  @Override
  public String mainPhoto() {
    if (!configuration.canBeDisplayed()) return null;
    final List<Photo> photos = configuration.furniture().photos();
    // Only the first furniture photo is used; it is converted to a document and resolved to a
    // local path or URL.
    return photos.isEmpty() ? null : Model.files().filePathOrUrl(photos.get(0).asDocument());
  }

  public boolean matches(long configurationId) {
    return isVisible() && configuration.instanceId() == configurationId;
  }

  @Override
  public void prepareForCreation(boolean cloneFiles) {
    // Creation only resets ids; no files are duplicated for a room, whatever cloneFiles says.
    removeAllIds();
  }

  @Override
  public void removeAllIds() {
    // An id of -1 marks the configuration as not yet saved.
    configuration.setId(-1);
  }

  public void setConfiguration(Configuration configuration) {
    // The argument is copied into the held configuration, so later changes to the argument do not
    // reach this room.
    configuration.copyIn(this.configuration);
  }

  @Override
  public int compareTo(Room o) {
    // Compare configurations.
    return CommonUtils.compareNullSafe(configuration, o.configuration);
  }

  @Override
  public void copyIn(Room destination) {
    configuration.copyIn(destination.configuration);
  }

  @Override
  public boolean environmentEquals(Room o) {
    // Compare configurations.
    if (!CommonUtils.equalsNullSafe(configuration, o.configuration)) return false;
    return true;
  }
}
