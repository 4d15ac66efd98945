/*
 * Keeps one instance of each environment kind alive at once and routes every query through the
 * currently selected type. Identity operations (equality, hash, ordering, emptiness, main photo,
 * id removal) look only at the active environment, so inactive ones never affect them. Copying and
 * clearing, by contrast, touch all five environments. Changing the type with setType does not
 * clear the others; prepareForCreation is what discards the inactive environments before the
 * active one is prepared.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.Capture;
import com.talrerel.osmose.core.model.objects.runtime.environments.drafts.WhitePageDraft;

import app.common.CommonUtils;

/**
 * Holds one environment of each kind; the current type selects which one is used.
 */
public class EnvironmentManager implements EnvironmentInterface<EnvironmentManager> {
  /** Current selected environment type. */
  public EnvironmentType environmentType = EnvironmentType.NONE;
  /** Environment used in {@link EnvironmentType#ROOM_3D} mode. */
  private final Room room = new Room();
  /** Environment used in {@link EnvironmentType#SERVER_CAPTURE} mode. */
  private final ServerCaptures serverCaptures = new ServerCaptures();
  /** Environment used in {@link EnvironmentType#USER_CAPTURE} mode. */
  private final UserCaptures userCaptures = new UserCaptures();
  /** Environment used in {@link EnvironmentType#WHITEPAGE_CAPTURE} mode. */
  private final WhitePageCaptures whitePageCaptures = new WhitePageCaptures();
  /** Environment used in {@link EnvironmentType#WHITEPAGE_DRAFT} mode. */
  private final WhitePageDraft whitePageDraft = new WhitePageDraft();

  /** Returns the environment matching the current type, or null for {@link EnvironmentType#NONE}. */
  private EnvironmentInterface currentEnvironment() {
    // The switch dispatches on the selected type. Switching on a null enum throws
    // NullPointerException, so environmentType must never be null.
    switch (type()) {
      case NONE:
        return null;
      case ROOM_3D:
        return room;
      case SERVER_CAPTURE:
        return serverCaptures;
      case USER_CAPTURE:
        return userCaptures;
      case WHITEPAGE_CAPTURE:
        return whitePageCaptures;
      case WHITEPAGE_DRAFT:
        return whitePageDraft;
      default:
        // Reached only for an enum constant not listed above. The capture accessors below return
        // null in that case instead of throwing.
        throw new IllegalArgumentException("Unsupported environment type : " + type());
    }
  }

  @Override
  public void clear() {
    // Every environment is emptied, not only the active one, and the type falls back to NONE, so
    // the manager reads as empty afterwards.
    room.clear();
    serverCaptures.clear();
    userCaptures.clear();
    whitePageCaptures.clear();
    whitePageDraft.clear();
    environmentType = EnvironmentType.NONE;
  }

  /**
   * Unlike currentCapture, this yields a value only for user and white-page captures. In
   * SERVER_CAPTURE mode it returns null even when a server capture is set.
   */
  public final BaseCapture currentBaseCapture() {
    switch (type()) {
      case NONE:
        return null;
      case ROOM_3D:
        return null;
      case SERVER_CAPTURE:
        return null;
      case USER_CAPTURE:
        // For user captures, the first element is whichever one the backing HashSet iterator
        // yields first.
        return userCaptures().first();
      case WHITEPAGE_CAPTURE:
        return whitePageCaptures().capture();
      case WHITEPAGE_DRAFT:
        return null;
      default:
        return null;
    }
  }

  public final Capture currentCapture() {
    switch (type()) {
      case NONE:
        return null;
      case ROOM_3D:
        return null;
      case SERVER_CAPTURE:
        // This is the only path that exposes the server capture through a type-independent
        // accessor.
        return serverCaptures.capture();
      case USER_CAPTURE:
        return userCaptures.first();
      case WHITEPAGE_CAPTURE:
        return whitePageCaptures.capture();
      case WHITEPAGE_DRAFT:
        return null;
      default:
        return null;
    }
  }

  @Override
  public int environmentHashCode() {
    // The type is hashed first, so two managers with equal content but different modes hash
    // differently. Only the active environment's hash is added after it.
    int result = CommonUtils.combineHash(0, environmentType);
    switch (environmentType) {
      case NONE:
        break;
      case ROOM_3D:
        // Room is combined as an object here, but its hashCode delegates to environmentHashCode,
        // so this matches the other branches.
        result = CommonUtils.combineHash(result, room);
        break;
      case SERVER_CAPTURE:
        result = CommonUtils.combineHash(result, serverCaptures.environmentHashCode());
        break;
      case USER_CAPTURE:
        result = CommonUtils.combineHash(result, userCaptures.environmentHashCode());
        break;
      case WHITEPAGE_CAPTURE:
        result = CommonUtils.combineHash(result, whitePageCaptures.environmentHashCode());
        break;
      case WHITEPAGE_DRAFT:
        result = CommonUtils.combineHash(result, whitePageDraft.environmentHashCode());
        break;
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return environmentEquals((EnvironmentManager) o);
  }

  @Override
  public int hashCode() {
    return environmentHashCode();
  }

  @Override
  public boolean isEmpty() {
    // NONE counts as empty because no environment is selected.
    EnvironmentInterface currentEnvironment = currentEnvironment();
    return currentEnvironment == null || currentEnvironment.isEmpty();
  }

  @Override
  public final String mainPhoto() {
    EnvironmentInterface currentEnvironment = currentEnvironment();
    return currentEnvironment != null ? currentEnvironment.mainPhoto() : null;
  }

  @Override
  public void prepareForCreation(boolean cloneFiles) {
    // Inactive environments are cleared first, so a created copy does not carry data from modes
    // the user is not using.
    if (environmentType != EnvironmentType.ROOM_3D) room.clear();
    if (environmentType != EnvironmentType.SERVER_CAPTURE) serverCaptures.clear();
    if (environmentType != EnvironmentType.USER_CAPTURE) userCaptures.clear();
    if (environmentType != EnvironmentType.WHITEPAGE_CAPTURE) whitePageCaptures.clear();
    if (environmentType != EnvironmentType.WHITEPAGE_DRAFT) whitePageDraft.clear();
    EnvironmentInterface currentEnvironment = currentEnvironment();
    // The active environment then resets its ids and, when requested, duplicates its files.
    if (currentEnvironment != null) currentEnvironment.prepareForCreation(cloneFiles);
  }

  @Override
  public void removeAllIds() {
    EnvironmentInterface currentEnvironment = currentEnvironment();
    if (currentEnvironment != null) currentEnvironment.removeAllIds();
  }

  public final Room room() {
    return room;
  }

  public final ServerCaptures serverCaptures() {
    return serverCaptures;
  }

  /**
   * Only the selector changes here; previously filled environments keep their data until clear or
   * prepareForCreation.
   */
  public final void setType(EnvironmentType environmentType) {
    this.environmentType = environmentType;
  }

  public final EnvironmentType type() {
    return environmentType;
  }

  public final UserCaptures userCaptures() {
    return userCaptures;
  }

  public final WhitePageCaptures whitePageCaptures() {
    return whitePageCaptures;
  }

  public final WhitePageDraft whitePageDraft() {
    return whitePageDraft;
  }

  @Override
  public int compareTo(EnvironmentManager o) {
    // Different types order by the enum comparison alone, and the contents are never compared.
    // Equal types fall through to the active environment's own ordering.
    if (environmentType != o.environmentType) {
      return CommonUtils.compareNullSafe(environmentType, o.environmentType);
    }
    switch (environmentType) {
      case NONE:
        return 0;
      case ROOM_3D:
        return CommonUtils.compareNullSafe(room, o.room);
      case SERVER_CAPTURE:
        return serverCaptures.compareTo(o.serverCaptures);
      case USER_CAPTURE:
        return userCaptures.compareTo(o.userCaptures);
      case WHITEPAGE_CAPTURE:
        return whitePageCaptures.compareTo(o.whitePageCaptures);
      case WHITEPAGE_DRAFT:
        return whitePageDraft.compareTo(o.whitePageDraft);
    }
    return 0;
  }

  @Override
  public void copyIn(EnvironmentManager destination) {
    // Clearing the destination first resets its type to NONE; the next line then restores this
    // manager's type.
    destination.clear();
    destination.setType(environmentType);

    // All five environments are copied, not just the active one, so switching modes on the
    // destination later finds the same data.
    room.copyIn(destination.room);
    serverCaptures.copyIn(destination.serverCaptures);
    userCaptures.copyIn(destination.userCaptures);
    whitePageCaptures.copyIn(destination.whitePageCaptures);
    whitePageDraft.copyIn(destination.whitePageDraft);
  }

  @Override
  public boolean environmentEquals(EnvironmentManager o) {
    // Equality requires the same type first; only the active environment's contents are compared
    // afterwards.
    if (environmentType != o.environmentType) {
      return false;
    }
    switch (environmentType) {
      case NONE:
        break;
      case ROOM_3D:
        if (!room.equals(o.room)) return false;
        break;
      case SERVER_CAPTURE:
        if (!serverCaptures.equals(o.serverCaptures)) return false;
        break;
      case USER_CAPTURE:
        if (!userCaptures.environmentEquals(o.userCaptures)) return false;
        break;
      case WHITEPAGE_CAPTURE:
        if (!whitePageCaptures.environmentEquals(o.whitePageCaptures)) return false;
        break;
      case WHITEPAGE_DRAFT:
        return whitePageDraft.environmentEquals(o.whitePageDraft);
    }
    return true;
  }
}
