/*
 * Holds the draft state of a white-page capture (photo, camera resolution, focal length, sensor
 * size, device gravity and gyroscope vectors, and a point set) and gives it value semantics. The
 * point-type fields are created once and then changed in place by clear and setCameraInfo.
 * Equality, hashing and environmentEquals use the photo, the three camera values and the points.
 * The draft can be filled from a WhitePageCapture or copied into another draft, but
 * prepareForCreation rejects it.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.drafts;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentInterface;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture;

import app.common.CommonUtils;
import d.a.a.b.g.geometry.FloatPoint;
import d.a.a.b.g.geometry.IntPoint;
import d.a.a.b.g.geometry.Vector32;

public class WhitePageDraft implements EnvironmentInterface<WhitePageDraft> {
  /**
   * Photo reference that drives isEmpty, mainPhoto and the compareTo ordering.
   */
  private String capturePhoto;
  /** The maximum resolution given by the camera. */
  private final IntPoint maxCameraResolution;
  /** The focal length of the camera. */
  private final FloatPoint focalLength;
  /** The size of the camera sensor. */
  private final FloatPoint sensorSize;
  /**
   * Compared and hashed by array content; copyIn shares its array with the target instead of
   * duplicating it.
   */
  private final WhitePagePoints points;
  /**
   * Stored by reference as given, may be null, and left out of equality and hashing.
   */
  private Vector32 gravity;
  private Vector32 gyroscope;

  {
    // These fields are final, so every later update writes into these same instances and never
    // replaces them.
    this.maxCameraResolution = new IntPoint(0, 0);
    this.focalLength = new FloatPoint(0.0f, 0.0f);
    this.sensorSize = new FloatPoint(0.0f, 0.0f);
    this.points = new WhitePagePoints();
  }

  /** Clear all the fields, they'll get their default values. */
  @Override
  public void clear() {
    this.capturePhoto = null;
    this.maxCameraResolution.x = 0;
    this.maxCameraResolution.y = 0;
    this.focalLength.x = 0;
    this.focalLength.y = 0;
    this.sensorSize.x = 0;
    this.sensorSize.y = 0;
    // Resetting the vectors through the setter leaves both of them null.
    this.setSensorInfo(null, null);
    this.points.clear();
  }

  @Override
  public int environmentHashCode() {
    // Folds the same fields that environmentEquals checks, so drafts that differ only in gravity
    // or gyroscope hash alike and still compare equal.
    int hash = 0;
    hash = CommonUtils.combineHash(hash, this.capturePhoto);
    hash = CommonUtils.combineHash(hash, this.maxCameraResolution);
    hash = CommonUtils.combineHash(hash, this.focalLength);
    hash = CommonUtils.combineHash(hash, this.sensorSize);
    hash = CommonUtils.combineHash(hash, this.points);
    return hash;
  }

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    // Requires the exact same runtime class, so a subclass instance never equals a plain draft.
    if (object == null || getClass() != object.getClass()) {
      return false;
    }

    WhitePageDraft environment = (WhitePageDraft) object;
    return this.environmentEquals(environment);
  }

  public FloatPoint focalLength() {
    return this.focalLength;
  }

  public Vector32 gravity() {
    return this.gravity;
  }

  public Vector32 gyroscope() {
    return this.gyroscope;
  }

  @Override
  public int hashCode() {
    return this.environmentHashCode();
  }

  @Override
  public boolean isEmpty() {
    // A draft counts as empty when the file lookup for its photo reference returns null.
    return Model.files().fileIfExist(this.capturePhoto) == null;
  }

  @Override
  public void prepareForCreation(final boolean cloneFiles) {
    // Every call throws, so a draft can never reach project creation.
    throw new UnsupportedOperationException(
        "This is a white page draft and should not be "
            + "used to create a project. Convert it to a white page capture before saving it.");
  }

  public FloatPoint sensorSize() {
    return this.sensorSize;
  }

  /**
   * Put information of the sensor used by the camera in the whitepage.
   *
   * @param maxCameraResolution The maximum camera resolution.
   * @param focalLength The focal length of the camera.
   * @param sensorSize The sensor size.
   */
  public final void setCameraInfo(
      final IntPoint maxCameraResolution,
      final FloatPoint focalLength,
      final FloatPoint sensorSize) {
    // The arguments are not kept; their values go into the draft's own instances through set.
    this.maxCameraResolution.set(maxCameraResolution);
    this.focalLength.set(focalLength);
    this.sensorSize.set(sensorSize);
  }

  public final void setPhoto(final String photoToDisplay) {
    this.capturePhoto = photoToDisplay;
  }

  /**
   * @param gravity the gravity values given by the device
   * @param gyroscope the gyroscope values given by the device
   */
  public final void setSensorInfo(final Vector32 gravity, final Vector32 gyroscope) {
    this.gravity = gravity;
    this.gyroscope = gyroscope;
  }

  /**
   * Only the photo, camera and sensor data are taken from the capture; the points are left as they
   * are.
   */
  public final void overrideWithCaptureData(final WhitePageCapture capture) {
    this.setPhoto(capture.photoToDisplay());
    this.setCameraInfo(
        capture.maxCameraResolution(), capture.focalLength(), capture.sensorSize());
    this.setSensorInfo(capture.gravity(), capture.gyroscope());
  }

  @Override
  public String mainPhoto() {
    return this.capturePhoto;
  }

  public IntPoint maxCameraResolution() {
    return this.maxCameraResolution;
  }

  @Override
  public int compareTo(final WhitePageDraft o) {
    // Drafts are ordered only by their photo reference, so compareTo can return 0 for drafts that
    // equals tells apart.
    return CommonUtils.compareStrings(this.capturePhoto, o.capturePhoto);
  }

  @Override
  public void copyIn(final WhitePageDraft o) {
    // Copies from this draft into o. The photo and vectors are assigned by reference, and the
    // camera values are written into o's own instances.
    o.capturePhoto = this.capturePhoto;
    this.points.copyIn(o.points);
    o.setCameraInfo(this.maxCameraResolution, this.focalLength, this.sensorSize);
    o.setSensorInfo(this.gravity, this.gyroscope);
  }

  @Override
  public boolean environmentEquals(WhitePageDraft environment) {
    if (!CommonUtils.equalsNullSafe(this.capturePhoto, environment.capturePhoto)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(this.maxCameraResolution, environment.maxCameraResolution)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(this.focalLength, environment.focalLength)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(this.sensorSize, environment.sensorSize)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(this.points, environment.points)) {
      return false;
    }
    return true;
  }

  @Override
  public void removeAllIds() {}
}
