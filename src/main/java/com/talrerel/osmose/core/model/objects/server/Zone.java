/*
 * Zone is a target that carries an ordered list of material ids and an optional rotation
 * increment, both copied from ZoneTempData. Static helpers turn semicolon-joined id strings into
 * lists and back. filterOverridableTargets maps zone ids to the part targets whose compatibility
 * target names one of that zone's materials. The effective rotation increment is read through the
 * configuration's ROTATION_INCREMENT target value, while rawRotationIncrement returns only the
 * stored field.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Joiner;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.common.Pair2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Target of a Shade. */
public class Zone extends BaseTarget {
  /**
   * The same separator is used to split and to join, so the two helpers reverse each other for ids
   * that contain no semicolon.
   */
  private static final String MATERIAL_SEPARATOR = ";";
  private final List<String> materialIds;
  private final Float rotationIncrement;

  /**
   * Create a new Zone.
   *
   * @param tempData Data to store.
   */
  public Zone(final ZoneTempData tempData) {
    super(tempData);
    materialIds = tempData.materialIds;
    rotationIncrement = tempData.rotationIncrement;
  }

  /** @return List of materials' ids read from a list of materials ids separated with semicolons. */
  public static List<String> materialIdsFromString(final String ids) {
    final List<String> result = new ArrayList<>();
    // Null or empty input gives an empty mutable list; String.split keeps inner empty entries but
    // drops trailing ones, so "a;;b;" gives [a, "", b].
    if (ids != null && !ids.isEmpty()) {
      Collections.addAll(result, ids.split(MATERIAL_SEPARATOR));
    }
    return result;
  }

  /** @return Reversed transformation from {@link #materialIdsFromString(String)}. */
  public static String materialIdsToString(final List<String> ids) {
    // Null and an empty list both give "", which materialIdsFromString turns back into an empty
    // list.
    return ids == null || ids.isEmpty()
        ? ""
        : Joiner.on(MATERIAL_SEPARATOR).join(ids);
  }

  @Override
  public Pair2<String, Long> getFileableInfoInternal() {
    return new Pair2<>("zone", id());
  }

  /**
   * @param configuration Information about the current configuration.
   * @param owner         Part that uses this zone.
   * @return {@code true} if this Zone has a non-zero rotation increment.
   */
  public final boolean hasRotationIncrement(final Configuration configuration, final Accessory owner) {
    // Uses the configuration's value, not the raw field, so an override to 0 or a missing value
    // both count as no increment.
    return rotationIncrement(configuration, owner, false) != 0.f;
  }

  @Override
  public boolean matches(final Collection<String> materialIds) {
    // True as soon as one id is among this zone's materials; an empty collection gives false.
    for (final String materialId : materialIds) {
      if (matches(materialId)) {
        return true;
      }
    }
    return false;
  }

  public List<String> materialIds() {
    return materialIds;
  }

  public final Float rawRotationIncrement() {
    return rotationIncrement;
  }

  /** @return Rotation increment, 0 if none, negated if requested. */
  public final float rotationIncrement(final Configuration configuration,
      final Accessory owner, final boolean negative) {
    final Float increment = (Float) configuration.targetValueInternal(
        this, owner, BaseTargetOverride.OverrideType.ROTATION_INCREMENT);
    // A missing value becomes 0, and negation applies after that default, so a value of 15 with
    // negative set gives -15.
    return negative ? -(increment == null ? 0 : increment) : (increment == null ? 0 : increment);
  }

  @Override
  public SortingOrder sortingOrder(final ItemSorting itemSorting) {
    return itemSorting.zones;
  }

  @Override
  public String toString() {
    return super.toString() + " " + materialIds.toString();
  }

  public boolean matches(final String materialId) {
    return materialIds.contains(materialId);
  }

  @Override
  public boolean isLocation() {
    return false;
  }

  @Override
  public boolean isZone() {
    return true;
  }

  /**
   * Has two modes: with no part targets given, every zone maps to targets built from all of its
   * materials. Otherwise each zone maps to the given targets that match its materials, and zones
   * with no match are left out.
   */
  public static Map<Long, List<PartInstance.PartTarget>> filterOverridableTargets(
      final Collection<Zone> targets,
      final Collection<PartInstance.PartTarget> materialIds) {
    final Map<Long, List<PartInstance.PartTarget>> result = new HashMap<>();
    if (materialIds.isEmpty()) {
      for (final Zone target : targets) {
        result.put(target.id(), PartInstance.PartTarget.from(target.materialIds));
      }
    } else {
      final Map<String, PartInstance.PartTarget> materialsById = new HashMap<>();
      for (final PartInstance.PartTarget config : materialIds) {
        // Indexed by targetForCompatibility; when two part targets share that key, the later one
        // replaces the earlier.
        materialsById.put(config.targetForCompatibility(), config);
      }
      for (final Zone target : targets) {
        final List<PartInstance.PartTarget> intersection = new ArrayList<>();
        // Keeps the zone's material order, so materials [a, b, c] with targets for b and d give
        // [target b].
        for (final String materialId : target.materialIds) {
          if (materialsById.containsKey(materialId)) {
            intersection.add(materialsById.get(materialId));
          }
        }
        if (!intersection.isEmpty()) {
          result.put(target.id(), intersection);
        }
      }
    }
    return result;
  }

  public static final class ZoneTempData extends BaseTarget.TargetTempData {
    public List<String> materialIds;
    public Float rotationIncrement;
  }
}
