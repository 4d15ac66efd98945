/*
 * Holds the state of a capture made on the device and moves it between instances. fill starts a
 * new capture from an item that a factory builds, and puts the item's camera values into both the
 * current pose and the original pose. resetToOriginalCamera later rebuilds the current pose from
 * the original one. copyIn copies every value and shares the file paths, while copyInWithNewFiles
 * duplicates the photo and mask image files on disk and keeps the destination's ids. Subclasses
 * supply the type, which picks the 3D mode, and a copy method built on copyIn.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import app.common.CommonUtils;
import d.a.a.b.g.geometry.Item;
import d.a.a.b.g.geometry.Vector32;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A capture made on the device: the original photo and the edited one, the camera pose it was
 * taken from (current and original), its field of view, the lines drawn on it and its mask. Ids are
 * database ids, -1 until saved.
 */
public abstract class BaseCapture implements Capture, Serializable, Comparable<BaseCapture> {

  /**
   * USER is returned by UserCapture and WHITEPAGE by WhitePageCapture; associated3dMode chooses
   * the frozen mode from this value.
   */
  public enum CaptureType {
    USER,
    WHITEPAGE
  }

  /**
   * The mask drawn on a capture: an image file and its vector description.
   */
  public static class Mask implements Serializable {
    /**
     * Stays -1 until saved, like the capture's own id; copyInWithNewFiles keeps the destination's
     * mask id rather than taking this one.
     */
    private long id = -1;
    private String maskAsImage;
    private String maskAsString;

    public long id() {
      return id;
    }

    public void setId(long id) {
      this.id = id;
    }

    public String getMaskAsImage() {
      return maskAsImage;
    }

    public void setMaskAsImage(String maskAsImage) {
      this.maskAsImage = maskAsImage;
    }

    public String getMaskAsString() {
      return maskAsString;
    }

    public void setMaskAsString(String maskAsString) {
      this.maskAsString = maskAsString;
    }

    /**
     * Sets both parts together; isValid is true only when neither value is null.
     */
    public void setMask(String maskAsImage, String maskAsString) {
      this.maskAsImage = maskAsImage;
      this.maskAsString = maskAsString;
    }

    /**
     * Forgets the mask's image and description; the id is kept.
     */
    public void cleanMask() {
      maskAsImage = null;
      maskAsString = null;
    }

    /**
     * @return whether the mask has both an image and a description
     */
    public boolean isValid() {
      return maskAsImage != null && maskAsString != null;
    }

    /**
     * Package-private, used by BaseCapture.copyIn to fill the destination's own final Mask instead
     * of sharing this one.
     */
    void copyIn(Mask destination) {
      destination.id = id;
      destination.maskAsImage = maskAsImage;
      destination.maskAsString = maskAsString;
    }

    /**
     * Compares the id, the image and the description. Two unsaved masks that point at the same
     * files are equal, because both ids are -1.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Mask mask = (Mask) o;
      return id == mask.id
          && CommonUtils.equalsNullSafe(maskAsImage, mask.maskAsImage)
          && CommonUtils.equalsNullSafe(maskAsString, mask.maskAsString);
    }

    /**
     * Built from the same three fields that equals compares, so equal masks always hash alike.
     */
    @Override
    public int hashCode() {
      int hash = CommonUtils.combineHash(0, id);
      hash = CommonUtils.combineHash(hash, maskAsImage);
      return CommonUtils.combineHash(hash, maskAsString);
    }
  }

  /**
   * -1 for a capture that has not been saved, which is the value the no-argument constructor
   * gives.
   */
  private long id;
  /**
   * Never null after construction; compareTo orders by it first.
   */
  private Date date;
  /**
   * The photo as taken, set by fill from the item's title; photoToDisplay falls back to it when
   * there is no edited photo.
   */
  private String originalPhoto;
  private String photo;
  /**
   * Takes no part in equals or hashCode; copyInWithNewFiles clears it so the copy has no file
   * queued for deletion.
   */
  private String photoToDelete;
  /**
   * Taken from the item's weight in fill.
   */
  private float fov;
  /**
   * The current camera pose. It starts as three no-argument Vector32 objects until fill or a
   * setter replaces them.
   */
  private Vector32 cameraPosition = new Vector32();
  private Vector32 cameraDirection = new Vector32();
  private Vector32 cameraUp = new Vector32();
  /**
   * The pose at capture time. Only fill, copyIn and the setters replace it, and
   * resetToOriginalCamera rebuilds the current pose from it.
   */
  private Vector32 originalCameraPosition = new Vector32();
  private Vector32 originalCameraDirection = new Vector32();
  private Vector32 originalCameraUp = new Vector32();
  private String lines;
  /**
   * Final, so the capture keeps the same Mask object for its whole life; copies write into the
   * destination's mask instead of replacing it.
   */
  private final Mask mask = new Mask();

  /**
   * Creates an unsaved capture, with id -1, dated now.
   */
  protected BaseCapture() {
    this(-1L, new Date());
  }

  /**
   * A null date is replaced by the current time, so date() never returns null.
   */
  protected BaseCapture(long id, Date date) {
    this.id = id;
    this.date = date != null ? date : new Date();
  }

  /**
   * Fills a new capture from an item built by the factory: the item's title is the photo, its
   * position, rotation and size are the camera position, direction and up vector, and its weight
   * is the field of view. The factory gets a new capture file name.
   */
  protected static <T extends BaseCapture> T fill(T capture, Item.Factory<? extends Item> factory) {
    // The factory's create receives a fresh name from captureFileName.
    final Item item = factory.create(captureFileName());
    // Viewing the capture as BaseCapture lets fill write its private fields; Java does not allow
    // access to them through the type variable T.
    final BaseCapture base = capture;
    base.originalPhoto = item.title;
    // Position, rotation and size become the position, direction and up vectors, each built as a
    // new Vector32.
    base.cameraPosition = new Vector32(item.position);
    base.cameraDirection = new Vector32(item.rotation);
    base.cameraUp = new Vector32(item.size);
    base.fov = item.weight;
    // The original pose gets its own new vectors from the same item values, so it does not share
    // objects with the current pose.
    base.originalCameraPosition = new Vector32(item.position);
    base.originalCameraDirection = new Vector32(item.rotation);
    base.originalCameraUp = new Vector32(item.size);
    return capture;
  }

  /**
   * @return a new, unique name for a capture file
   */
  public static String captureFileName() {
    // Combines milliseconds with a random UUID, so two names made in the same millisecond still
    // differ; the name always ends in .png.
    return "capture_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".png";
  }

  /**
   * @return the path of the edited photo made from the given photo
   */
  public static String correctedCapturePath(String path) {
    return withSuffix(path, "_corrected");
  }

  /**
   * @return the path of the temporary file used while the given photo is processed
   */
  public static String temporaryCapturePath(String path) {
    return withSuffix(path, "_tmp");
  }

  /**
   * Puts the suffix before the extension and keeps the directory: with _tmp, /data/cap/photo.png
   * becomes /data/cap/photo_tmp.png. A null path gives null.
   */
  private static String withSuffix(String path, String suffix) {
    if (path == null) {
      return null;
    }
    final File file = new File(path);
    final String name = file.getName();
    // The check dot > 0 treats a leading dot as part of the name, so .png has no extension and
    // becomes .png_tmp, and photo becomes photo_tmp.
    final int dot = name.lastIndexOf('.');
    final String base = dot > 0 ? name.substring(0, dot) : name;
    final String extension = dot > 0 ? name.substring(dot) : "";
    // A path already carrying the suffix keeps its name.
    final String newName = base.endsWith(suffix) ? name : base + suffix + extension;
    // When there is no parent, as for a bare file name, a File built from a null parent is just
    // the new name.
    return new File(file.getParentFile(), newName).getPath();
  }

  /**
   * Returns USER or WHITEPAGE, fixed by each subclass.
   */
  public abstract CaptureType type();

  /** The 3D mode a capture is shown and edited in: the frozen photo, on its white page when it has one. */
  public Mode3d associated3dMode() {
    return type() == CaptureType.WHITEPAGE ? Mode3d.FREEZE_WHITE_PAGE : Mode3d.FREEZE;
  }

  /**
   * @return a copy of this capture, with the same ids and files
   */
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

  /**
   * Returns the capture's own Mask object, so changes made through it change this capture.
   */
  public Mask mask() {
    return mask;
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

  /**
   * @return the edited photo, else the original one
   */
  @Override
  public String photoToDisplay() {
    return photo != null ? photo : originalPhoto;
  }

  /**
   * @return a replaced photo file to delete once the capture is saved, or null
   */
  public String photoToDelete() {
    return photoToDelete;
  }

  public void setPhotoToDelete(String photoToDelete) {
    this.photoToDelete = photoToDelete;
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

  /**
   * @return the lines drawn on the capture, as text, or null
   */
  public String lines() {
    return lines;
  }

  /**
   * Returns the same field as lines().
   */
  public String getLines() {
    return lines;
  }

  public void setLines(String lines) {
    this.lines = lines;
  }

  /**
   * Puts the camera back to the pose the capture was taken from.
   */
  public void resetToOriginalCamera() {
    // Builds new vectors from the original pose, so afterwards the current pose and the original
    // pose do not share objects.
    cameraPosition = new Vector32(originalCameraPosition);
    cameraDirection = new Vector32(originalCameraDirection);
    cameraUp = new Vector32(originalCameraUp);
  }

  /**
   * Copies every value of this capture into the destination, which then shares its files.
   */
  public void copyIn(BaseCapture destination) {
    // Copies everything, including the id and date, so the destination carries the same database
    // id. Photo paths are shared, and no file is duplicated.
    destination.id = id;
    destination.date = date;
    destination.originalPhoto = originalPhoto;
    destination.photo = photo;
    destination.photoToDelete = photoToDelete;
    destination.fov = fov;
    // The vectors are rebuilt, so the two captures hold separate vector objects.
    destination.cameraPosition = new Vector32(cameraPosition);
    destination.cameraDirection = new Vector32(cameraDirection);
    destination.cameraUp = new Vector32(cameraUp);
    destination.originalCameraPosition = new Vector32(originalCameraPosition);
    destination.originalCameraDirection = new Vector32(originalCameraDirection);
    destination.originalCameraUp = new Vector32(originalCameraUp);
    destination.lines = lines;
    // Fills the destination's own final mask, including its id.
    mask.copyIn(destination.mask);
  }

  /**
   * Copies this capture into the destination with copies of its photo and mask files, so that the
   * two captures can be changed and deleted apart. Ids are not copied.
   */
  public void copyInWithNewFiles(BaseCapture destination) {
    // The destination's two ids are read before copyIn overwrites them and restored afterwards, so
    // only values and files come from this capture.
    final long destinationId = destination.id;
    final long destinationMaskId = destination.mask.id;
    copyIn(destination);
    destination.id = destinationId;
    destination.mask.id = destinationMaskId;
    destination.photoToDelete = null;
    // The original photo, the edited photo and the mask image are each duplicated on disk;
    // maskAsString stays as the value that copyIn copied.
    destination.originalPhoto = copyFile(originalPhoto);
    destination.photo = copyFile(photo);
    destination.mask.maskAsImage = copyFile(mask.maskAsImage);
  }

  private static String copyFile(String path) {
    // A null path, or one that fileIfExist does not find, is returned unchanged, so the copy keeps
    // that same path.
    if (path == null || Model.files().fileIfExist(path) == null) {
      return path;
    }
    final File source = new File(path);
    // The copy is placed in the same directory as the source under a fresh captureFileName, and
    // the method returns what copyFile returns.
    return Model.files().copyFile(path, new File(source.getParentFile(), captureFileName()).getAbsolutePath());
  }

  @Override
  public int compareTo(BaseCapture other) {
    // Orders by date, then by id when dates tie. For example, between two captures with the same
    // date, an unsaved one with id -1 sorts before one with id 5.
    int c = CommonUtils.compareNullSafe(date, other.date);
    if (c == 0) c = Long.compare(id, other.id);
    return c;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BaseCapture that = (BaseCapture) o;
    // Equality uses the id, fov, both photos, the current pose, lines and mask; the date,
    // photoToDelete and the original pose take no part. Because getClass must match, a UserCapture
    // never equals a WhitePageCapture.
    return id == that.id
        && Float.compare(fov, that.fov) == 0
        && CommonUtils.equalsNullSafe(originalPhoto, that.originalPhoto)
        && CommonUtils.equalsNullSafe(photo, that.photo)
        && CommonUtils.equalsNullSafe(cameraPosition, that.cameraPosition)
        && CommonUtils.equalsNullSafe(cameraDirection, that.cameraDirection)
        && CommonUtils.equalsNullSafe(cameraUp, that.cameraUp)
        && CommonUtils.equalsNullSafe(lines, that.lines)
        && CommonUtils.equalsNullSafe(mask, that.mask);
  }

  @Override
  public int hashCode() {
    // Hashes a subset of the fields that equals compares, leaving out fov and mask, so equal
    // captures still hash alike.
    int hash = CommonUtils.combineHash(0, id);
    hash = CommonUtils.combineHash(hash, originalPhoto);
    hash = CommonUtils.combineHash(hash, photo);
    hash = CommonUtils.combineHash(hash, cameraPosition);
    hash = CommonUtils.combineHash(hash, cameraDirection);
    hash = CommonUtils.combineHash(hash, cameraUp);
    hash = CommonUtils.combineHash(hash, lines);
    return hash;
  }
}
