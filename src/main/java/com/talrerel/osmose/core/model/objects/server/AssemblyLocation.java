/*
 * Target on which accessories are placed. It carries placement flags, tags and an internal id that
 * links it to part targets through their compatibility string. Every value is copied once from
 * LocationTempData. The only logic is matching on the internal id, in matches and in
 * filterOverridableTargets, and isLocation and isZone mark it as a location rather than a zone.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.common.Pair2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Location on which accessories can be placed. */
public class AssemblyLocation extends BaseTarget {
  private final String zonesGuidance;
  private final boolean removable;
  private final boolean rotatable;
  private final String internalId;
  private final AssemblyTags tags;
  private final boolean allowParentRotation;
  private final boolean allowShadePanel;

  public AssemblyLocation(LocationTempData tempData) {
    super(tempData);
    zonesGuidance = tempData.zonesGuidance;
    internalId = tempData.internalId;
    removable = tempData.removable;
    rotatable = tempData.rotatable;
    allowParentRotation = tempData.allowParentRotation;
    allowShadePanel = tempData.allowShadePanel;
    tags = tempData.tags;
  }

  /**
   * Maps each location id to the part target whose compatibility string equals that location's
   * internal id. When two part targets share a string the later one wins, and locations without a
   * match are left out. For example, targets "A" to t1 and "B" to t2, with location 10 on "A" and
   * location 11 on "C", give {10: t1}.
   */
  public static Map<Long, PartInstance.PartTarget> filterOverridableTargets(
      Collection<AssemblyLocation> assemblyLocations,
      Collection<PartInstance.PartTarget> partTargets) {
    final Map<Long, PartInstance.PartTarget> result = new HashMap<>();
    final Map<String, PartInstance.PartTarget> partTargetsByInternalId = new HashMap<>();
    for (PartInstance.PartTarget target : partTargets)
      partTargetsByInternalId.put(target.targetForCompatibility(), target);
    for (AssemblyLocation assemblyLocation : assemblyLocations) {
      if (partTargetsByInternalId.containsKey(assemblyLocation.internalId))
        result.put(assemblyLocation.id(), partTargetsByInternalId.get(assemblyLocation.internalId));
    }
    return result;
  }

  public final boolean allowParentRotation() {
    return allowParentRotation;
  }

  public final boolean allowShadePanel() {
    return allowShadePanel;
  }

  @Override
  public Pair2<String, Long> getFileableInfoInternal() {
    return new Pair2<>("accessorization::location", id());
  }

  public final String internalId() {
    return internalId;
  }

  @Override
  public final boolean isRemovable() {
    return removable;
  }

  public final boolean isRotatable() {
    return rotatable;
  }

  @Override
  public boolean matches(Collection<String> internalIds) {
    // True when the given ids contain this location's internal id.
    return internalIds.contains(internalId);
  }

  @Override
  public SortingOrder sortingOrder(ItemSorting options) {
    return options.assemblyLocations;
  }

  public final AssemblyTags tags() {
    return tags;
  }

  @Override
  public String toString() {
    return super.toString() + " Internal id : " + internalId;
  }

  public final String zonesGuidance() {
    return zonesGuidance;
  }

  @Override
  public boolean isLocation() {
    return true;
  }

  @Override
  public boolean isZone() {
    return false;
  }

  /**
   * Mutable holder that is filled before construction, and the constructor copies each field,
   * keeping a reference to the same tags object.
   */
  public static final class LocationTempData extends TargetTempData {
    public String zonesGuidance;
    public String internalId;
    public boolean removable;
    public boolean rotatable;
    public boolean allowParentRotation;
    public boolean allowShadePanel;
    public AssemblyTags tags;
  }
}
