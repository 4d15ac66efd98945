package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import app.common.CommonUtils;
import d.a.a.b.g.geometry.FloatPoint;
import d.a.a.b.g.geometry.IntPoint;
import d.a.a.b.g.geometry.Vector32;

import java.util.Date;

/**
 * A photo of a room with a white page on its floor: the page detected on it and the camera and
 * sensor values it was taken with give the scene's scale and pose.
 */
public class WhitePageCapture extends BaseCapture {
  /** The maximum resolution given by the camera. */
  private final IntPoint maxCameraResolution = new IntPoint(0, 0);
  /** The focal length of the camera. */
  private final FloatPoint focalLength = new FloatPoint(0.0f, 0.0f);
  /** The size of the camera sensor. */
  private final FloatPoint sensorSize = new FloatPoint(0.0f, 0.0f);
  /** The detected page's corners, as text. */
  public String detectedPage;
  public Vector32 gravity;
  public Vector32 gyroscope;

  public WhitePageCapture() {
    this(-1, new Date());
  }

  public WhitePageCapture(long id, Date date) {
    super(id, date);
  }

  @Override
  public CaptureType type() {
    return CaptureType.WHITEPAGE;
  }

  public String detectedPage() {
    return detectedPage;
  }

  public void setDetectedPage(String detectedPage) {
    this.detectedPage = detectedPage;
  }

  public IntPoint maxCameraResolution() {
    return maxCameraResolution;
  }

  public FloatPoint focalLength() {
    return focalLength;
  }

  public FloatPoint sensorSize() {
    return sensorSize;
  }

  public final void setCameraInfo(
      final IntPoint maxCameraResolution, final FloatPoint focalLength, final FloatPoint sensorSize) {
    this.maxCameraResolution.set(maxCameraResolution);
    this.focalLength.set(focalLength);
    this.sensorSize.set(sensorSize);
  }

  public Vector32 gravity() {
    return gravity;
  }

  public void setGravity(Vector32 gravity) {
    this.gravity = gravity;
  }

  public Vector32 gyroscope() {
    return gyroscope;
  }

  public void setGyroscope(Vector32 gyroscope) {
    this.gyroscope = gyroscope;
  }

  @Override
  public void copyIn(BaseCapture destination) {
    super.copyIn(destination);
    if (destination instanceof WhitePageCapture) {
      final WhitePageCapture whitePage = (WhitePageCapture) destination;
      whitePage.setCameraInfo(maxCameraResolution, focalLength, sensorSize);
      whitePage.detectedPage = detectedPage;
      whitePage.gravity = gravity != null ? new Vector32(gravity) : null;
      whitePage.gyroscope = gyroscope != null ? new Vector32(gyroscope) : null;
    }
  }

  @Override
  public WhitePageCapture copy() {
    final WhitePageCapture copy = new WhitePageCapture(id(), date());
    copyIn(copy);
    return copy;
  }

  @Override
  public boolean equals(Object o) {
    if (!super.equals(o)) return false;
    final WhitePageCapture other = (WhitePageCapture) o;
    return CommonUtils.equalsNullSafe(detectedPage, other.detectedPage)
        && maxCameraResolution.equals(other.maxCameraResolution)
        && focalLength.equals(other.focalLength)
        && sensorSize.equals(other.sensorSize)
        && CommonUtils.equalsNullSafe(gravity, other.gravity)
        && CommonUtils.equalsNullSafe(gyroscope, other.gyroscope);
  }

  @Override
  public int hashCode() {
    return CommonUtils.combineHash(super.hashCode(), detectedPage);
  }
}
