/*
 * Stores the user's own captures as an unordered HashSet for USER_CAPTURE mode. Wherever a single
 * capture is needed (first, emptiness, main photo, ordering), it is the first one the set's
 * iterator yields, which follows hash order rather than insertion order. Copies and creation-time
 * cloning rebuild the set with new capture objects, while merge updates existing ones in place by
 * id.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture;

import app.common.CommonUtils;
import app.configurator3.AppHelpersKt;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds the captures created by the user.
 */
public class UserCaptures implements EnvironmentInterface<UserCaptures> {
  private final Set<UserCapture> captures = new HashSet<>();

  /**
   * Walks the iterator index+1 steps and returns the last element reached. An index past the end
   * returns the final element rather than null; for example, get(5) on two captures returns the
   * second one.
   */
  private UserCapture get(int index) {
    if (captures.isEmpty()) return null;
    UserCapture result = null;
    final Set<UserCapture> copy = captures;
    final Iterator<UserCapture> captureIterator = copy.iterator();
    int current = index;
    while (captureIterator.hasNext() && current >= 0) {
      result = captureIterator.next();
      current--;
    }
    return result;
  }

  public void add(UserCapture userCapture) {
    add(Lists.newArrayList(userCapture));
  }

  public Set<UserCapture> all() {
    return captures;
  }

  @Override
  public void clear() {
    captures.clear();
  }

  @Override
  public int environmentHashCode() {
    return CommonUtils.combineHash(0, captures);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return environmentEquals((UserCaptures) o);
  }

  public UserCapture first() {
    return get(0);
  }

  @Override
  public int hashCode() {
    return environmentHashCode();
  }

  @Override
  public boolean isEmpty() {
    // Only the first iterated capture is checked, so other captures with photos do not make the
    // set non-empty.
    return captures.isEmpty() || first().photoToDisplay() == null;
  }

  @Override
  public String mainPhoto() {
    if (isEmpty()) {
      return null;
    }
    // The capture is read again through a fresh iterator; for an unchanged HashSet it is the same
    // element first() returned.
    final String mainPhoto = captures.iterator().next().photoToDisplay();
    return mainPhoto != null ? AppHelpersKt.toFileUrl(mainPhoto) : null;
  }

  /**
   * For each incoming capture, any held capture with the same id receives its data through copyIn.
   * Incoming captures with unknown ids are not added.
   */
  public void merge(Set<UserCapture> captures) {
    for (UserCapture newCapture : captures) {
      for (UserCapture oldCapture : this.captures) {
        if (oldCapture.id() == newCapture.id()) {
          newCapture.copyIn(oldCapture);
        }
      }
    }
  }

  @Override
  public void prepareForCreation(boolean cloneFiles) {
    removeAllIds();

    // Ids are reset first, and then each capture is rebuilt with copies of its files, so the
    // created object does not share files with the source.
    if (cloneFiles) {
      final Set<UserCapture> copies = new HashSet<>();
      for (UserCapture capture : captures) {
        final UserCapture copy = new UserCapture();
        capture.copyInWithNewFiles(copy);
        copies.add(copy);
      }
      captures.clear();
      captures.addAll(copies);
    }
  }

  @Override
  public void removeAllIds() {
    for (final UserCapture capture : captures) {
      capture.setId(-1);
      // The capture's mask id is reset too, so a later save treats both the capture and its mask
      // as new.
      capture.mask().setId(-1);
    }
  }

  public void add(Collection<UserCapture> captures) {
    // Duplicates are dropped according to UserCapture equality, since the backing store is a set.
    this.captures.addAll(captures);
  }

  @Override
  public int compareTo(UserCaptures o) {
    // Empty sets order before non-empty ones, and two empty sets are equal.
    if (captures.isEmpty())
      if (o.captures.isEmpty())
        return 0;
      else
        return -1;
    if (o.captures.isEmpty())
      return 1;
    // Arbitrary compare the two first captures.
    return captures.iterator().next().compareTo(o.captures.iterator().next());
  }

  @Override
  public void copyIn(UserCaptures destination) {
    destination.clear();
    for (UserCapture capture : captures) {
      // Each capture is copied, so the destination can be modified without touching this set.
      destination.add(capture.copy());
    }
  }

  @Override
  public boolean environmentEquals(UserCaptures o) {
    return captures.equals(o.captures);
  }
}
