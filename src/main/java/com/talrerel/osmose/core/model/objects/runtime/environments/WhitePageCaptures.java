/*
 * Holds a single white-page capture for WHITEPAGE_CAPTURE mode, or null when none is set. The
 * stored field and the exposed capture can differ: a capture without a photo to display is kept
 * but reported as absent. Unlike the server variant, copying and creation produce new capture
 * objects.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture;

import app.common.CommonUtils;
import app.configurator3.AppHelpersKt;

/**
 * Holds at most one {@link WhitePageCapture}; it is null when none is set.
 */
public class WhitePageCaptures implements EnvironmentInterface<WhitePageCaptures> {
  private WhitePageCapture capture;

  public WhitePageCapture capture() {
    // Returns null when the stored capture has no photo to display, even though the field is set.
    return !isEmpty() ? capture : null;
  }

  @Override
  public void clear() {
    capture = null;
  }

  @Override
  public int environmentHashCode() {
    return CommonUtils.combineHash(0, capture);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return environmentEquals((WhitePageCaptures) o);
  }

  @Override
  public int hashCode() {
    return environmentHashCode();
  }

  @Override
  public boolean isEmpty() {
    // The missing-photo case uses the same rule as capture(), so the two always agree.
    return capture == null || capture.photoToDisplay() == null;
  }

  @Override
  public String mainPhoto() {
    if (isEmpty()) {
      return null;
    }
    final String mainPhoto = capture.photoToDisplay();
    return mainPhoto != null ? AppHelpersKt.toFileUrl(mainPhoto) : null;
  }

  public void merge(WhitePageCapture capture) {
    if (capture != null && this.capture != null) {
      // The incoming data is copied into the held capture only when both exist and their ids are
      // equal; otherwise the call does nothing.
      if (this.capture.id() == capture.id()) {
        capture.copyIn(this.capture);
      }
    }
  }

  @Override
  public void prepareForCreation(boolean cloneFiles) {
    removeAllIds();

    if (cloneFiles) {
      WhitePageCapture copy = null;
      if (capture != null) {
        copy = new WhitePageCapture();
        capture.copyInWithNewFiles(copy);
      }
      // Assigning the copy also covers a null capture, because copy stays null in that case.
      capture = copy;
    }
  }

  @Override
  public void removeAllIds() {
    if (capture != null) capture.setId(-1);
  }

  public void set(WhitePageCapture capture) {
    this.capture = capture;
  }

  @Override
  public int compareTo(WhitePageCaptures o) {
    return CommonUtils.compareNullSafe(capture, o.capture);
  }

  @Override
  public void copyIn(WhitePageCaptures destination) {
    destination.clear();
    // A deep copy is stored, so the destination does not share the capture with this holder.
    if (capture != null) destination.capture = capture.copy();
    else destination.capture = null;
  }

  @Override
  public boolean environmentEquals(WhitePageCaptures o) {
    return CommonUtils.equalsNullSafe(capture, o.capture);
  }
}
