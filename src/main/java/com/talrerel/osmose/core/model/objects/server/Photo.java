package com.talrerel.osmose.core.model.objects.server;

import app.common.CommonUtils;

import java.io.Serializable;

/**
 * @see Document
 */
public final class Photo implements Serializable, Comparable<Photo> {

  /**
   * Position and url are read live from this document on every call.
   */
  private final Document baseDocument;

  /**
   * Creates a photo backed by a document.
   *
   * @param document The underlying document.
   */
  public Photo(Document document) {
    baseDocument = document;
  }

  /**
   * As document
   *
   * @return {@link Document}
   */
  public final Document asDocument() {
    return baseDocument;
  }

  /**
   * Compares by position, then by url.
   *
   * @return 1 if the other photo is null, -1 if only this url is null, 1 if only the other url is
   *     null.
   */
  @Override
  public final int compareTo(Photo o) {
    if (o == null) {
      return 1;
    }
    // Position first; the url only breaks position ties.
    int result = Long.compare(position(), o.position());
    // Equal urls, both null included, leave the position result in place.
    if (result == 0
        && !CommonUtils.equalsNullSafe(url(), o.url())) {
      // A null url sorts before any non-null url.
      if (url() == null) {
        return -1;
      }
      if (o.url() == null) {
        return 1;
      }
      result = url().compareTo(o.url());
    }
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj.getClass() != Photo.class) {
      return false;
    }
    final Photo other = (Photo) obj;
    // Equality depends on position and url, not the document's identity, which keeps it consistent
    // with compareTo.
    if (!CommonUtils.equalsNullSafe(position(), other.position())) {
      return false;
    }
    return CommonUtils.equalsNullSafe(url(), other.url());
  }

  @Override
  public final int hashCode() {
    return CommonUtils.combineHash(CommonUtils.combineHash(0, url()), position());
  }

  /**
   * Position.
   *
   * @return long Position of the underlying document.
   */
  public final long position() {
    return baseDocument.position();
  }

  /**
   * Return the URL of the underlying document.
   *
   * @return String The URL.
   */
  public final String url() {
    return baseDocument.url();
  }
}
