/*
 * Holds a single server-provided capture for SERVER_CAPTURE mode, or null when none is set.
 * Equality, hash and ordering compare the capture even when it counts as empty, whereas emptiness
 * also requires a photo.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.talrerel.osmose.core.model.objects.server.ServerCapture;

import app.common.CommonUtils;

/**
 * Holds at most one {@link ServerCapture}; it is null when none is set.
 */
public class ServerCaptures implements EnvironmentInterface<ServerCaptures> {
  private ServerCapture serverCapture;

  public ServerCapture capture() {
    return serverCapture;
  }

  @Override
  public void clear() {
    this.serverCapture = null;
  }

  @Override
  public int environmentHashCode() {
    return CommonUtils.combineHash(0, serverCapture);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return environmentEquals((ServerCaptures) o);
  }

  @Override
  public int hashCode() {
    return environmentHashCode();
  }

  @Override
  public boolean isEmpty() {
    // A capture without a photo is treated the same as no capture.
    return serverCapture == null || serverCapture.photo() == null;
  }

  @Override
  public String mainPhoto() {
    if (isEmpty()) {
      return null;
    }
    return serverCapture.mainPhoto();
  }

  @Override
  public void prepareForCreation(boolean cloneFiles) {
    // Server captures keep their ids, so creation leaves this environment unchanged.
    removeAllIds();
  }

  @Override
  public void removeAllIds() {}

  public void set(ServerCapture serverCapture) {
    this.serverCapture = serverCapture;
  }

  @Override
  public int compareTo(ServerCaptures o) {
    return CommonUtils.compareNullSafe(serverCapture, o.serverCapture);
  }

  @Override
  public void copyIn(ServerCaptures destination) {
    destination.clear();
    // The destination ends up referring to the same ServerCapture object, not a copy, so changes
    // through either holder are shared.
    destination.serverCapture = serverCapture;
  }

  @Override
  public boolean environmentEquals(ServerCaptures o) {
    return CommonUtils.equalsNullSafe(serverCapture, o.serverCapture);
  }
}
