package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;

import app.common.Pair2;
import app.common.ScalePolicy;

import java.io.Serializable;

/** A shortcut on a home page. */
public class HomePageShortcut implements Serializable, PhotoableSingle {
  private final long id;
  private final int homepageId;
  private final ShortcutType shortcutType;
  private final long categoryId;
  private final String itemRef;

  private final String title;
  private final String subtitle;
  private final ScalePolicy photoStyle;

  /**
   * Copies every field from the loader record; the photo is attached later through setPhoto and is
   * null until then.
   */
  public HomePageShortcut(HomepageShortcutTempData data) {
    id = data.id;
    homepageId = data.homepageId;
    shortcutType = data.shortcutType;
    title = data.title;
    subtitle = data.subtitle;
    photoStyle = data.photoStyle;
    categoryId = data.categoryId;
    itemRef = data.itemRef;
  }

  /**
   * Not final and not taken from the temporary data: assigned after construction.
   */
  private Photo photo;

  @Override
  public Photo photo() {
    return photo;
  }

  @Override
  public void setPhoto(Photo photo) {
    this.photo = photo;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    // The key pairs the "shortcut" prefix with the shortcut id.
    return new Pair2<String, Long>("shortcut", getId());
  }

  /**
   * Return the id of the homepage to which the shortcut belongs.
   *
   * @return the homepage id
   */
  public int getHomepageId() {
    return homepageId;
  }

  /**
   * Return the id of the shortcut.
   *
   * @return the shortcut id
   */
  public long getId() {
    return id;
  }

  /**
   * Return the photo style of the shortcut.
   *
   * @return the photo style
   */
  public ScalePolicy getPhotoStyle() {
    return photoStyle;
  }

  /**
   * Return the subtitle of the shortcut.
   *
   * @return the subtitle
   */
  public String getSubtitle() {
    return subtitle;
  }

  /**
   * Return the title of the shortcut.
   *
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Return the id of the shortcut's target.
   *
   * @return the target id.
   */
  public long targetId() {
    // Always returns the category id, whatever the shortcut type.
    return categoryId;
  }

  /**
   * Return the reference of the shortcut's target.
   *
   * @return the target reference.
   */
  public String targetReference() {
    // Returns the stored item reference as is, whatever the shortcut type.
    return itemRef;
  }

  /**
   * Return the type of the shortcut.
   *
   * @return the type of the shortcut
   */
  public ShortcutType type() {
    return shortcutType;
  }

  /** The possible kinds of shortcuts. */
  public enum ShortcutType {
    AR,
    CATEGORY,
    EXTERNAL_CATEGORY,
    FURNITURE,
    NEXT_PAGE,
    QR_CODES,
    WHITEPAGE
  }

  /**
   * Mutable record filled field by field by a loader, then passed to the constructor.
   */
  public static final class HomepageShortcutTempData {
    public long id;
    public int homepageId;
    public ShortcutType shortcutType;
    public String title;
    public String subtitle;
    public ScalePolicy photoStyle;
    public long categoryId;
    public String itemRef;
  }
}
