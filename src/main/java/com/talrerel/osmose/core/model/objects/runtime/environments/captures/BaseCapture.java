package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import app.common.CommonUtils;
import d.a.a.b.g.geometry.Vector32;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * A capture taken on the device (user capture or white page): its photos, the camera pose it was
 * taken with, the lines drawn on it and its mask. Stored in the user_capture and
 * whitepage_capture tables.
 */
public abstract class BaseCapture implements Capture, Comparable<BaseCapture>, Serializable {

  /** The kind of capture, which decides the tables it is stored in. */
  public enum CaptureType {
    USER,
    WHITEPAGE
  }

  /** The mask drawn over a capture: an image file and its vector form. */
  public static class Mask implements Serializable {
    private long id = -1;
    public String maskAsImage;
    public String maskAsString;

    public long id() {
      return id;
    }

    public void setId(long id) {
      this.id = id;
    }

    public void setMask(String maskAsImage, String maskAsString) {
      this.maskAsImage = maskAsImage;
      this.maskAsString = maskAsString;
    }

    public void cleanMask() {
      maskAsImage = null;
      maskAsString = null;
    }

    /** A mask is stored only when it has both its image and its vector form. */
    public boolean isValid() {
      return maskAsImage != null && maskAsString != null;
    }

    void copyIn(Mask destination) {
      destination.id = id;
      destination.maskAsImage = maskAsImage;
      destination.maskAsString = maskAsString;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final Mask other = (Mask) o;
      return id == other.id
          && CommonUtils.equalsNullSafe(maskAsImage, other.maskAsImage)
          && CommonUtils.equalsNullSafe(maskAsString, other.maskAsString);
    }

    @Override
    public int hashCode() {
      return CommonUtils.combineHash(CommonUtils.combineHash(CommonUtils.combineHash(0, id), maskAsImage), maskAsString);
    }
  }

  private long id;
  private Date date;
  private final Mask mask = new Mask();
  private String photoToDelete;
  public String originalPhoto;
  public String photo;
  public float fov;
  public String lines;
  public Vector32 cameraPosition = new Vector32();
  public Vector32 cameraDirection = new Vector32();
  public Vector32 cameraUp = new Vector32();
  public Vector32 originalCameraPosition = new Vector32();
  public Vector32 originalCameraDirection = new Vector32();
  public Vector32 originalCameraUp = new Vector32();

  protected BaseCapture(long id, Date date) {
    this.id = id;
    this.date = date;
  }

  /** @return a new unique file name for a capture photo or mask */
  public static String captureFileName() {
    return "capture_" + UUID.randomUUID() + ".jpg";
  }

  /**
   * @param path the path of an original capture photo
   * @return the path of its corrected (straightened) photo, beside it, or null for no path
   */
  public static String correctedCapturePath(String path) {
    if (path == null) return null;
    final File file = new File(path);
    final String name = file.getName();
    final int dot = name.lastIndexOf('.');
    final String corrected = dot > 0
        ? name.substring(0, dot) + "_corrected" + name.substring(dot)
        : name + "_corrected";
    return new File(file.getParentFile(), corrected).getAbsolutePath();
  }

  public abstract CaptureType type();

  /** @return a new capture of the same type with the same values */
  public abstract BaseCapture copy();

  public long id() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Date date() {
    return date;
  }

  public Mask mask() {
    return mask;
  }

  public String lines() {
    return lines;
  }

  public void setLines(String lines) {
    this.lines = lines;
  }

  public String getOriginalPhoto() {
    return originalPhoto;
  }

  public void setOriginalPhoto(String originalPhoto) {
    this.originalPhoto = originalPhoto;
  }

  public String getPhoto() {
    return photo;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
  }

  public float getFov() {
    return fov;
  }

  public void setFov(float fov) {
    this.fov = fov;
  }

  public Vector32 getCameraPosition() {
    return cameraPosition;
  }

  public void setCameraPosition(Vector32 cameraPosition) {
    this.cameraPosition = cameraPosition;
  }

  public Vector32 getCameraDirection() {
    return cameraDirection;
  }

  public void setCameraDirection(Vector32 cameraDirection) {
    this.cameraDirection = cameraDirection;
  }

  public Vector32 getCameraUp() {
    return cameraUp;
  }

  public void setCameraUp(Vector32 cameraUp) {
    this.cameraUp = cameraUp;
  }

  public Vector32 getOriginalCameraPosition() {
    return originalCameraPosition;
  }

  public void setOriginalCameraPosition(Vector32 originalCameraPosition) {
    this.originalCameraPosition = originalCameraPosition;
  }

  public Vector32 getOriginalCameraDirection() {
    return originalCameraDirection;
  }

  public void setOriginalCameraDirection(Vector32 originalCameraDirection) {
    this.originalCameraDirection = originalCameraDirection;
  }

  public Vector32 getOriginalCameraUp() {
    return originalCameraUp;
  }

  public void setOriginalCameraUp(Vector32 originalCameraUp) {
    this.originalCameraUp = originalCameraUp;
  }

  /** @return a replaced photo file that must be deleted once the capture is saved, if any */
  public String photoToDelete() {
    return photoToDelete;
  }

  public void setPhotoToDelete(String photoToDelete) {
    this.photoToDelete = photoToDelete;
  }

  /** The corrected photo when there is one, else the original photo. */
  @Override
  public String photoToDisplay() {
    return photo != null ? photo : originalPhoto;
  }

  /** Copies every value, id and mask included, into the destination. */
  public void copyIn(BaseCapture destination) {
    destination.id = id;
    destination.date = date;
    destination.photoToDelete = photoToDelete;
    destination.originalPhoto = originalPhoto;
    destination.photo = photo;
    destination.fov = fov;
    destination.lines = lines;
    destination.cameraPosition = new Vector32(cameraPosition);
    destination.cameraDirection = new Vector32(cameraDirection);
    destination.cameraUp = new Vector32(cameraUp);
    destination.originalCameraPosition = new Vector32(originalCameraPosition);
    destination.originalCameraDirection = new Vector32(originalCameraDirection);
    destination.originalCameraUp = new Vector32(originalCameraUp);
    mask.copyIn(destination.mask);
  }

  /**
   * Copies the values into the destination as a new capture (no ids), with its own copies of the
   * photo and mask files, so that deleting one capture leaves the other's files.
   */
  public void copyInWithNewFiles(BaseCapture destination) {
    copyIn(destination);
    destination.id = -1;
    destination.mask.id = -1;
    destination.photoToDelete = null;
    destination.originalPhoto = copyFile(originalPhoto);
    destination.photo = copyFile(photo);
    destination.mask.maskAsImage = copyFile(mask.maskAsImage);
  }

  private static String copyFile(String path) {
    if (path == null) return null;
    final File source = new File(path);
    if (!source.exists()) return path;
    final File copy = new File(source.getParentFile(), captureFileName());
    try {
      FileUtils.copyFile(source, copy);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot copy capture file " + path, e);
    }
    return copy.getAbsolutePath();
  }

  /** Oldest first, then by id. */
  @Override
  public int compareTo(BaseCapture other) {
    int result = CommonUtils.compareNullSafe(date, other.date);
    if (result == 0) result = CommonUtils.compareNullSafe(id, other.id);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final BaseCapture other = (BaseCapture) o;
    return id == other.id
        && fov == other.fov
        && CommonUtils.equalsNullSafe(date, other.date)
        && CommonUtils.equalsNullSafe(originalPhoto, other.originalPhoto)
        && CommonUtils.equalsNullSafe(photo, other.photo)
        && CommonUtils.equalsNullSafe(lines, other.lines)
        && CommonUtils.equalsNullSafe(cameraPosition, other.cameraPosition)
        && CommonUtils.equalsNullSafe(cameraDirection, other.cameraDirection)
        && CommonUtils.equalsNullSafe(cameraUp, other.cameraUp)
        && CommonUtils.equalsNullSafe(originalCameraPosition, other.originalCameraPosition)
        && CommonUtils.equalsNullSafe(originalCameraDirection, other.originalCameraDirection)
        && CommonUtils.equalsNullSafe(originalCameraUp, other.originalCameraUp)
        && mask.equals(other.mask);
  }

  @Override
  public int hashCode() {
    int hash = CommonUtils.combineHash(0, id);
    hash = CommonUtils.combineHash(hash, originalPhoto);
    hash = CommonUtils.combineHash(hash, photo);
    hash = CommonUtils.combineHash(hash, lines);
    return hash;
  }
}
