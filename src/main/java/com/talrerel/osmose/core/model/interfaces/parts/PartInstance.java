/*
 * Identifies where a furniture part sits in a configuration tree and which container and target it
 * is compatible with, so parts can be compared, hashed and ordered. A PartInstance pairs a
 * PartLocation (tree level, parent id and a list of PartTargets) with a PartCompatibility
 * (container id and target id). Equality, hashing and ordering are all built from these two
 * values, never from the id. The static factories derive both values from a Configuration, a
 * Modifiable parent and either an assembly location or a zone. Unless a caller supplies an id, the
 * id is the absolute value of a 64-bit hash of location and compatibility, and it is recomputed
 * when the level is overridden.
 */
package com.talrerel.osmose.core.model.interfaces.parts;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.common.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PartInstance implements Serializable, Comparable<PartInstance> {

  public static final long FURNITURE_LINK_ID = -1;
  private final PartLocation location;
  private final PartCompatibility compatibility;
  /**
   * True when the caller supplied the id; such an id is kept as is and never recomputed from the
   * hash.
   */
  private final boolean isPredefinedId;
  private long id;

  private PartInstance(
      final Long id,
      final PartLocation partLocation,
      final PartInstance.PartCompatibility compatibility
  ) {
    this.location = partLocation;
    this.compatibility = compatibility;
    isPredefinedId = (id != null);
    // Example: with no id given and longHash() returning -42, the id becomes 42, so equal location
    // and compatibility give the same generated id.
    this.id = isPredefinedId ? id : Math.abs(longHash());
  }

  public static PartInstance from(
      final Long id,
      final PartInstance.PartLocation partLocation,
      final PartInstance.PartCompatibility compatibility
  ) {
    return new PartInstance(id, partLocation, compatibility);
  }

  /**
   * Folds location, then compatibility, into one long with CommonUtils.combineHashLong; the order
   * of the two steps is part of the result.
   */
  private long longHash() {
    long result = 0;
    result = CommonUtils.combineHashLong(result, location);
    result = CommonUtils.combineHashLong(result, compatibility);
    return result;
  }

  public final PartCompatibility compatibility() {
    return compatibility;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }

    // The id takes no part in equality, so two instances with different predefined ids but the
    // same location and compatibility are equal.
    final PartInstance other = (PartInstance) obj;
    if (!CommonUtils.equalsNullSafe(location, other.location)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(compatibility, other.compatibility)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Truncates the same long hash that generated ids come from, which keeps it consistent with
    // equals, since both use the same two fields.
    return (int) longHash();
  }

  public final long id() {
    return id;
  }

  public final PartLocation location() {
    return location;
  }

  /**
   * Mutates the level of the PartLocation object this instance holds, which any other holder of
   * that object also sees. The level feeds equals, hashCode and ordering, so an instance kept in a
   * hash-based or sorted collection should be taken out before the call and put back after.
   */
  public final void overrideLocationLevelWith(final long newLocationLevel) {
    location.level = newLocationLevel;
    // Only generated ids follow the new level; a predefined id stays unchanged.
    if (!isPredefinedId) {
      id = Math.abs(longHash());
    }
  }

  @Override
  public String toString() {
    return "Part instance : " + id;
  }

  /**
   * Creates a part instance placed one level below the given modifiable, at the given assembly location.
   */
  public static PartInstance from(
      final Configuration configuration,
      final Modifiable target,
      final AssemblyLocation location
  ) {
    // The part sits one level below the target, under the target's parent id. The assembly
    // location's internal id becomes a single target kept whole, without splitting on the
    // underscore, or no target at all when that id is null.
    final PartLocation partLocation = new PartLocation(
        target.level() + 1, target.idAsParent(),
        PartTarget.fromAsList(false, location.internalId())
    );
    // Compatibility pairs the furniture's assembly id with the assembly location's id.
    final PartCompatibility compatibility = new PartCompatibility(
        configuration.furniture().assemblyId(),
        location.id()
    );
    return new PartInstance(null, partLocation, compatibility);
  }

  @Override
  public int compareTo(final PartInstance other) {
    // Orders by location first and falls back to compatibility only on a tie.
    final int locationComparison = CommonUtils.compareNullSafe(location, other.location);
    return (locationComparison == 0)
           ? CommonUtils.compareNullSafe(compatibility, other.compatibility)
           : locationComparison;
  }

  /**
   * Creates a part instance placed one level below the given modifiable, at the given assembly location,
   * with the given target suffix.
   */
  public static PartInstance from(
      final Configuration configuration,
      final Modifiable target,
      final AssemblyLocation location,
      final String requiredTarget
  ) {
    // Here the internal id is the target and requiredTarget is its suffix. For internal id A and
    // required target B, the 3D target reads A_B while compatibility uses A. A null internal id
    // yields an empty target list.
    final PartLocation partLocation = new PartLocation(
        target.level() + 1, target.idAsParent(),
        PartTarget.fromAsList(location.internalId(), requiredTarget)
    );
    final PartCompatibility compatibility = new PartCompatibility(
        configuration.furniture().assemblyId(),
        location.id()
    );
    return new PartInstance(null, partLocation, compatibility);
  }

  public static PartInstance from(
      final Configuration configuration,
      final Modifiable target,
      final Zone zone
  ) {
    // Unlike the assembly-location factories, a zone part stays on the target's own level. Each
    // material id becomes a target without a suffix, and a null material id becomes a null list
    // entry.
    final PartLocation partLocation = new PartLocation(
        target.level(), target.idAsParent(),
        PartTarget.from(zone.materialIds())
    );
    // Zone parts are checked against the furniture's dressing id instead of its assembly id.
    final PartCompatibility compatibility = new PartCompatibility(
        configuration.furniture().dressingId(),
        zone.id()
    );
    return new PartInstance(null, partLocation, compatibility);
  }

  public static final class PartCompatibility implements Serializable, Comparable<PartCompatibility> {

    public final long containerId;
    public final long targetId;

    public PartCompatibility(
        final long containerId,
        final long targetId
    ) {
      this.containerId = containerId;
      this.targetId = targetId;
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if ((obj == null) || (getClass() != obj.getClass())) {
        return false;
      }

      final PartCompatibility other = (PartCompatibility) obj;
      if (containerId != other.containerId) {
        return false;
      }
      if (targetId != other.targetId) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      // Example: containerId 2 and targetId 5 give 2 * 31 + 5 = 67; targetId is cast to int, so
      // only its low 32 bits count.
      return Long.valueOf(containerId).hashCode() * 31 + (int) targetId;
    }

    @Override
    public int compareTo(final PartCompatibility other) {
      final int containerIdComparal = CommonUtils.compareLongs(containerId, other.containerId);
      // Sorts by container id, then by target id.
      return (containerIdComparal == 0)
             ? CommonUtils.compareNullSafe(Long.valueOf(targetId), Long.valueOf(other.targetId))
             : containerIdComparal;
    }
  }

  /**
   * Keeps every target both in full, for the 3D, and without its suffix, for compatibility checks.
   */
  public static final class PartLocation implements Serializable, Comparable<PartLocation> {

    /**
     * Both string lists are built once in the constructor from targets and are not refreshed if
     * the targets list is changed later.
     */
    public final List<String> targetsForCompatibility;
    public final List<String> targetsFor3D;
    public final long parentId;
    /**
     * Stored as given, not copied; every element must be non-null because the constructor calls
     * methods on each one.
     */
    public final List<PartTarget> targets;
    /**
     * The only mutable field, changed through PartInstance.overrideLocationLevelWith.
     */
    public long level;

    public PartLocation(
        final long level,
        final long parentId,
        final List<PartTarget> targets
    ) {
      targetsForCompatibility = new ArrayList<String>();
      targetsFor3D = new ArrayList<String>();
      this.level = level;
      this.parentId = parentId;
      this.targets = targets;
      for (final PartTarget target : targets) {
        targetsForCompatibility.add(target.targetForCompatibility());
        targetsFor3D.add(target.targetFor3D());
      }
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if ((obj == null) || (getClass() != obj.getClass())) {
        return false;
      }

      final PartLocation other = (PartLocation) obj;
      if (parentId != other.parentId) {
        return false;
      }
      if (!CommonUtils.equalsLongs(level, other.level)) {
        return false;
      }
      // Equality compares the whole target list, in order.
      if (!CommonUtils.equalsNullSafe(targets, other.targets)) {
        return false;
      }

      return true;
    }

    public final PartTarget firstTargetAsAnchor() {
      // An empty list yields a target whose name and suffix are both null, so callers always get
      // an object back.
      return targets.isEmpty() ? new PartTarget(null, null) : targets.get(0);
    }

    @Override
    public int hashCode() {
      int result = Long.valueOf(parentId).hashCode();
      result = CommonUtils.combineHash(result, targets);
      result = CommonUtils.combineHashWithLong(result, level);
      return result;
    }

    @Override
    public int compareTo(final PartLocation other) {
      // Ordering looks at parent id, then only at the first target (null when the list is empty),
      // then at level. Two locations that differ only in later targets therefore compare as 0,
      // while equals still tells them apart.
      int comparal = CommonUtils.compareLongs(parentId, other.parentId);
      if (comparal == 0) {
        final PartTarget ownTarget = targets.isEmpty() ? null : targets.get(0);
        final PartTarget otherTarget = other.targets.isEmpty() ? null : other.targets.get(0);
        comparal = CommonUtils.compareNullSafe(ownTarget, otherTarget);
      }
      if (comparal == 0) {
        comparal = CommonUtils.compareNullSafe(Long.valueOf(level), Long.valueOf(other.level));
      }
      return comparal;
    }
  }

  public static final class PartTarget implements Serializable, Comparable<PartTarget> {

    /**
     * Separator between a target and its suffix, used both to split stored strings and to rebuild
     * the 3D target.
     */
    private static final String SUFFIX = "_";
    public final String target;
    public final String targetSuffix;

    private PartTarget(final String target, final String targetSuffix) {
      this.target = target;
      this.targetSuffix = targetSuffix;
    }

    private static PartTarget from(final String fromStorage, final String originTarget) {
      // Returns null for a null storage value; fromAsList skips it, while the material-id list
      // keeps it as a null entry.
      return (fromStorage == null) ? null : new PartTarget(fromStorage, originTarget);
    }

    public static List<PartTarget> fromAsList(final String fromStorage, final String originTarget) {
      final List<PartTarget> result = new ArrayList<PartTarget>();
      final PartTarget target = from(fromStorage, originTarget);
      if (target != null) {
        result.add(target);
      }
      return result;
    }

    private static PartTarget from(final boolean storeFullZoneToMaterialId, final String target) {
      if (storeFullZoneToMaterialId) {
        // String.split treats the separator as a regular expression, and an underscore matches
        // itself. Example: A12_left gives target A12 and suffix left, A_b_c keeps only b as
        // suffix, and A_ gives a null suffix because trailing empty parts are dropped.
        final String[] split = target.split(SUFFIX);
        return new PartTarget(split[0], split.length > 1 ? split[1] : null);
      }

      return new PartTarget(target, null);
    }

    public static List<PartTarget> fromAsList(
        final boolean storeFullZoneToMaterialId,
        final String target
    ) {
      if (target == null) {
        // Collections.emptyList is immutable, unlike the ArrayList returned otherwise, so callers
        // must not add to an empty result.
        return Collections.<PartTarget>emptyList();
      }
      final List<PartTarget> result = new ArrayList<PartTarget>();
      result.add(from(storeFullZoneToMaterialId, target));
      return result;
    }

    public static List<PartTarget> from(
        final boolean storeFullZoneToMaterialId,
        final List<String> targets
    ) {
      final List<PartTarget> result = new ArrayList<PartTarget>();
      for (final String target : targets) {
        // With storeFullZoneToMaterialId true, a null string here fails in split; with false it
        // gives a target whose two fields are both null.
        result.add(from(storeFullZoneToMaterialId, target));
      }
      return result;
    }

    public static List<PartTarget> from(final List<String> materialIds) {
      final List<PartTarget> result = new ArrayList<PartTarget>();
      for (final String target : materialIds) {
        result.add(from(target, null));
      }
      return result;
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if ((obj == null) || (getClass() != obj.getClass())) {
        return false;
      }

      final PartTarget other = (PartTarget) obj;
      if (!CommonUtils.equalsNullSafe(this.target, other.target)) {
        return false;
      }
      if (!CommonUtils.equalsNullSafe(targetSuffix, other.targetSuffix)) {
        return false;
      }

      return true;
    }

    public final String suffix() {
      return targetSuffix;
    }

    @Override
    public int hashCode() {
      int result = 0;
      result = CommonUtils.combineHash(result, target);
      result = CommonUtils.combineHash(result, targetSuffix);
      return result;
    }

    public final String targetFor3D() {
      // Rebuilds the full string: target A12 with suffix left gives A12_left, and a target without
      // a suffix comes back alone.
      return targetSuffix == null ? target : target + SUFFIX + targetSuffix;
    }

    public final String targetForCompatibility() {
      // Example: A12_left stored with splitting yields A12 here, so every suffix variant of a
      // target matches the same compatibility key.
      return target;
    }

    @Override
    public int compareTo(final PartTarget other) {
      // Sorts by target, then by suffix, with CommonUtils.compareStrings.
      int comparal = CommonUtils.compareStrings(target, other.target);
      if (comparal == 0) {
        comparal = CommonUtils.compareStrings(targetSuffix, other.targetSuffix);
      }
      return comparal;
    }
  }
}
