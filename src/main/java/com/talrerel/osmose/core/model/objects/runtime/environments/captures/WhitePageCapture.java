/*
 * Extends the base capture with what the white page detection and the device reported when the
 * photo was taken: the detected page image, the camera's maximum resolution, focal length and
 * sensor size, and the gravity and gyroscope readings. from builds one from a ShadeTargetsFlow,
 * which acts both as the item factory for fill and as the source of the detected page. copyIn
 * first copies the base values, then these extra values when the destination is also a white page
 * capture. equals compares all of them, while hashCode adds only the page.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import app.capture.actions.ShadeTargetsFlow;
import app.common.CommonUtils;
import d.a.a.b.g.geometry.FloatPoint;
import d.a.a.b.g.geometry.IntPoint;
import d.a.a.b.g.geometry.Vector32;

import java.util.Date;

/**
 * A photo with a white page on the floor, whose detected corners give the camera pose. It keeps the
 * camera's characteristics and the device's sensors at the time of the photo.
 */
public class WhitePageCapture extends BaseCapture {
  private String detectedPage;
  /**
   * Final and zero at first. setCameraInfo writes new values into these same objects, and the
   * getters return the objects held here.
   */
  private final IntPoint maxCameraResolution = new IntPoint(0, 0);
  private final FloatPoint focalLength = new FloatPoint(0.0f, 0.0f);
  private final FloatPoint sensorSize = new FloatPoint(0.0f, 0.0f);
  /**
   * Null until a setter or copyIn fills it; from leaves it null, as it does gyroscope.
   */
  private Vector32 gravity;
  private Vector32 gyroscope;

  public WhitePageCapture() {
    super();
  }

  public WhitePageCapture(long id, Date date) {
    super(id, date);
  }

  /**
   * @return a new capture from the item the factory builds (see BaseCapture.fill), on the page that the detection found
   */
  public static WhitePageCapture from(ShadeTargetsFlow factory) {
    // The page is read from the factory after fill has had it create the item.
    WhitePageCapture capture = fill(new WhitePageCapture(), factory);
    capture.setDetectedPage(factory.getDetectedPage());
    return capture;
  }

  @Override
  public CaptureType type() {
    return CaptureType.WHITEPAGE;
  }

  /**
   * @return the image of the detected page, or null
   */
  public String detectedPage() {
    return detectedPage;
  }

  public String getDetectedPage() {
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

  public void setCameraInfo(IntPoint maxCameraResolution, FloatPoint focalLength, FloatPoint sensorSize) {
    this.maxCameraResolution.set(maxCameraResolution);
    this.focalLength.set(focalLength);
    this.sensorSize.set(sensorSize);
  }

  /**
   * @return the gravity measured when the photo was taken, or null
   */
  public Vector32 gravity() {
    return gravity;
  }

  public Vector32 getGravity() {
    return gravity;
  }

  public void setGravity(Vector32 gravity) {
    this.gravity = gravity;
  }

  /**
   * @return the rotation measured when the photo was taken, or null
   */
  public Vector32 gyroscope() {
    return gyroscope;
  }

  public Vector32 getGyroscope() {
    return gyroscope;
  }

  public void setGyroscope(Vector32 gyroscope) {
    this.gyroscope = gyroscope;
  }

  @Override
  public void copyIn(BaseCapture destination) {
    super.copyIn(destination);
    // When the destination is a plain BaseCapture, such as a UserCapture, it receives only the
    // base values.
    if (destination instanceof WhitePageCapture) {
      final WhitePageCapture whitePage = (WhitePageCapture) destination;
      whitePage.detectedPage = detectedPage;
      whitePage.setCameraInfo(maxCameraResolution, focalLength, sensorSize);
      // A null reading stays null; any other reading is rebuilt as a new vector for the
      // destination.
      whitePage.gravity = gravity == null ? null : new Vector32(gravity);
      whitePage.gyroscope = gyroscope == null ? null : new Vector32(gyroscope);
    }
  }

  @Override
  public WhitePageCapture copy() {
    final WhitePageCapture copy = new WhitePageCapture();
    copyIn(copy);
    return copy;
  }

  @Override
  public boolean equals(Object o) {
    // super.equals already requires the same class, so the cast cannot fail.
    if (!super.equals(o)) return false;
    final WhitePageCapture that = (WhitePageCapture) o;
    return CommonUtils.equalsNullSafe(detectedPage, that.detectedPage)
        && CommonUtils.equalsNullSafe(maxCameraResolution, that.maxCameraResolution)
        && CommonUtils.equalsNullSafe(focalLength, that.focalLength)
        && CommonUtils.equalsNullSafe(sensorSize, that.sensorSize)
        && CommonUtils.equalsNullSafe(gravity, that.gravity)
        && CommonUtils.equalsNullSafe(gyroscope, that.gyroscope);
  }

  @Override
  public int hashCode() {
    // Adds only detectedPage to the base hash; this is a subset of what equals compares, so equal
    // captures still hash alike.
    return CommonUtils.combineHash(super.hashCode(), detectedPage);
  }
}
