/*
 * Server-side model of an accessory part. It owns assembly locations, which are targets for other
 * accessories, and zones, which are targets for shades, both keyed by id, together with per-target
 * overrides and the male locations that decide where this accessory can itself be attached. Each
 * ModifiableType switch sends ACCESSORIES to the locations map and SHADES to the zones map, and
 * other types get an empty result. Instances are built from AccessoryTempData, and copy rebuilds
 * such temp data from the current fields before carrying the collections, transformations and
 * ready flag over to the new instance. Placement queries combine the answers of every male
 * location.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.references.ReferencesMode;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.utils.StresslessTextsUtils;

import app.common.CommonUtils;
import app.common.Pair2;
import d.a.a.b.g.geometry.FloatColor;
import d.a.a.b.g.geometry.Placement;
import d.a.a.b.g.geometry.Vector32;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Accessory extends BasePart<Accessory> implements Modifiable, TargetOverrider {
  private final Map<Long, BaseTarget> locations = new HashMap<>();
  private final Map<Long, BaseTarget> zones = new HashMap<>();
  /**
   * Keyed by the pair of target type and target id, so a location and a zone with the same id keep
   * separate overrides.
   */
  private final Map<Pair2<ModifiableType, Long>, BaseTargetOverride> targetOverrides =
      new HashMap<>();
  private final List<AssemblyMaleLocation> maleLocations = new ArrayList<>();
  /**
   * The field is final, so setTransformations changes this instance through Placement.set instead
   * of replacing it.
   */
  private final Placement transformations = new Placement(new Vector32(), new FloatColor());

  public final boolean isModular;
  public final boolean isEmpty;
  private final BigDecimal surface;
  private final ShadeOpacityStyle shadeOpacityStyle;
  private final ShadeRotationStyle shadeRotationStyle;
  private final VolumeCheckerData volumeCheckerData;
  private final boolean hasIncrementalAnchorId;
  private final BigDecimal x;
  private final BigDecimal y;
  private final BigDecimal z;
  /**
   * The only mutable scalar state, switched on by setConstructionDataReady and carried over by
   * copy.
   */
  private boolean isConstructionDataReady;

  public Accessory(AccessoryTempData tempData) {
    super(tempData);
    isModular = tempData.isModular;
    isEmpty = tempData.isEmpty;
    surface = tempData.surface;
    shadeOpacityStyle = tempData.shadeOpacityStyle;
    shadeRotationStyle = tempData.shadeRotationStyle;

    volumeCheckerData = new VolumeCheckerData(tempData.volumeCheckerTempData);
    hasIncrementalAnchorId = tempData.hasIncrementalAnchorId;
    x = tempData.x;
    y = tempData.y;
    z = tempData.z;
  }

  public final List<AssemblyLocation> allCompatibleLocations(
      Collection<AssemblyLocation> placedAccessories) {
    // Concatenates the results of every male location without removing duplicates.
    final List<AssemblyLocation> result = Lists.newArrayListWithExpectedSize(2);
    for (AssemblyMaleLocation maleLocation : maleLocations)
      result.addAll(maleLocation.allCompatibleLocations(placedAccessories));
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends BaseTarget> Collection<T> allTargets(ModifiableType modifiableType) {
    switch (modifiableType) {
      case ACCESSORIES:
        // Returns the live values view of the map, so later changes to locations or zones show
        // through it.
        return (Collection<T>) locations.values();
      case SHADES:
        return (Collection<T>) zones.values();
    }
    return Collections.emptyList();
  }

  public final AssemblyLocation bestCompatibleLocation(
      Collection<AssemblyLocation> placedAccessories,
      AssemblyLocation preferedLocation,
      boolean strict) {
    final List<AssemblyLocation> result =
        bestCompatibleLocations(placedAccessories, preferedLocation, strict);
    // Takes the first of the best-scoring locations, or null when none qualify.
    return result.isEmpty() ? null : result.get(0);
  }

  public final List<AssemblyLocation> bestCompatibleLocations(
      Collection<AssemblyLocation> placedAccessories,
      AssemblyLocation preferedLocation,
      boolean strict) {
    List<AssemblyLocation> result = new ArrayList<>();
    Pair2<List<AssemblyLocation>, Double> parentUniqueExactMatch;
    double score = 0d;
    // A male location with no candidates is skipped. The first one that has candidates is adopted
    // whatever its score. After that, a strictly higher score replaces the result, an equal score
    // appends to it, and a lower score is ignored. For example, scores 0.5, 1.0 and 1.0 leave the
    // candidates of the second and third male locations, with score 1.0.
    for (AssemblyMaleLocation maleLocation : maleLocations) {
      parentUniqueExactMatch =
          maleLocation.bestCompatibleLocations(placedAccessories, preferedLocation);
      if (!parentUniqueExactMatch.first.isEmpty()
          && (result.isEmpty() || parentUniqueExactMatch.second >= score)) {
        if (Double.compare(parentUniqueExactMatch.second, score) == 0)
          result.addAll(parentUniqueExactMatch.first);
        else {
          result = parentUniqueExactMatch.first;
          score = parentUniqueExactMatch.second;
        }
      }
    }

    // When strict is false the result survives only if the best score is exactly 1, so a best
    // score of 0.8 gives an empty list and makes bestCompatibleLocation return null.
    if (!strict && Double.compare(score, 1d) != 0) result.clear();
    return result;
  }

  public final boolean canBeUsedAsDefaultOnLocation(
      boolean isBaseAssemblyContentOfLowerConfiguration, long locationId) {
    // Rejected when the flag is set and this accessory is modular, and also when the location id
    // is one of this accessory's own locations.
    return (!isBaseAssemblyContentOfLowerConfiguration || !isModular)
        && !targets(ModifiableType.ACCESSORIES).containsKey(locationId);
  }

  @Override
  public Long containerId(ModifiableType modifiableType) {
    // Without a configuration there is no furniture to ask, so null is returned for every type.
    if (configuration() == null) return null;
    switch (modifiableType) {
      case ACCESSORIES:
        return configuration().furniture().assemblyId();
      case SHADES:
        return configuration().furniture().dressingId();
      default:
        return null;
    }
  }

  public final Collection<Zone> emptyZones(Configuration configuration) {
    final Map<Long, Zone> emptyZones = new HashMap<>();

    // Starts from all zones by id and then removes each zone targeted by a shade placed on this
    // accessory's relationship, leaving the zones that have no shade.
    for (Zone zone : zones()) emptyZones.put(zone.id(), zone);

    for (Shade shade : configuration.shadesOnParent(relationship().id()))
      emptyZones.remove(shade.relationship().compatibility().targetId);

    return emptyZones.values();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends BaseTarget> Collection<T> filteredTargets(
      ModifiableType modifiableType, String... filters) {
    switch (modifiableType) {
      case ACCESSORIES:
        return (Collection<T>) (Collection<?>) BaseTarget.targets(locations, filters);
      case SHADES:
        return (Collection<T>) (Collection<?>) BaseTarget.targets(zones, filters);
      default:
        return Collections.emptyList();
    }
  }

  @Override
  public Pair2<String, Long> getFileableInfoInternal() {
    return new Pair2<>("accessory", id());
  }

  public final List<AssemblyMaleLocation> getMaleLocations() {
    return maleLocations;
  }

  public boolean hasIncrementalAnchorId() {
    return hasIncrementalAnchorId;
  }

  public boolean hasShades() {
    // Counts only overridable zones, so an accessory whose zones are all filtered out there
    // reports no shades.
    return !overridableTargets(ModifiableType.SHADES).isEmpty();
  }

  @Override
  public long idAsParent() {
    return relationship().id();
  }

  @Override
  public boolean isConstructionDataReady() {
    return isConstructionDataReady;
  }

  @Override
  public boolean isUserVisible() {
    // Reads a global configuration flag, so the answer is the same for every accessory.
    return ModelConfiguration.areAccessoriesDisplayedInRecap;
  }

  @Override
  public long level() {
    return relationship().location().level;
  }

  @Override
  public ModifiableType modifiableType() {
    return ModifiableType.ACCESSORIES;
  }

  @Override
  public String nameWithCategories() {
    return name();
  }

  @Override
  public <T extends BaseTarget> Collection<T> overridableTargets(
      ModifiableType modifiableType, String... filters) {
    switch (modifiableType) {
      case ACCESSORIES:
        return (Collection<T>) (Collection<?>) BaseTarget.overridableTargets(locations, filters);
      case SHADES:
        return (Collection<T>) (Collection<?>) BaseTarget.overridableTargets(zones, filters);
      default:
        return Collections.emptyList();
    }
  }

  @Override
  public AssemblyLocation parentLocation() {
    return (AssemblyLocation) parentTarget();
  }

  @Override
  public void parentLocationChain(Set<AssemblyLocation> parentLocationChain) {
    // Adds this accessory's own parent location and then lets the parent modifiable add its own,
    // so the set collects the chain up to the top, with duplicates merged by the Set.
    final AssemblyLocation parentLocation = parentLocation();
    if (parentLocation != null) parentLocationChain.add(parentLocation);
    final Modifiable parentModifiable = parentModifiable();
    if (parentModifiable != null) parentModifiable.parentLocationChain(parentLocationChain);
  }

  @Override
  public ModelType partType() {
    return ModelType.accessory;
  }

  @Override
  public String reference() {
    // In Stressless mode the specific reference is preferred, and the base reference is used when
    // that lookup returns null.
    if (Model.referencesMode() == ReferencesMode.STRESSLESS) {
      final String stresslessReference = StresslessTextsUtils.stresslessReference(this);
      if (stresslessReference != null) return stresslessReference;
    }
    return super.reference();
  }

  @Override
  public void setConstructionDataReady() {
    isConstructionDataReady = true;
  }

  public final void setTransformations(Placement placement) {
    transformations.set(placement);
  }

  @Override
  public ShadeOpacityStyle shadeOpacityStyle() {
    return shadeOpacityStyle;
  }

  @Override
  public ShadeRotationStyle shadeRotationStyle() {
    return shadeRotationStyle;
  }

  @Override
  public SortingOrder sortingOrder(ItemSorting options) {
    return options.accessories;
  }

  @Override
  public BigDecimal surface() {
    return surface;
  }

  @Override
  public Map<Pair2<ModifiableType, Long>, BaseTargetOverride> targetOverrides() {
    return targetOverrides;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends BaseTarget> Map<Long, T> targets(ModifiableType modifiableType) {
    switch (modifiableType) {
      case ACCESSORIES:
        return (Map<Long, T>) locations;
      case SHADES:
        return (Map<Long, T>) zones;
    }
    return Collections.emptyMap();
  }

  public final Placement transformations() {
    return transformations;
  }

  public final VolumeCheckerData volumeCheckerData() {
    return volumeCheckerData;
  }

  public BigDecimal x() {
    return x;
  }

  public BigDecimal y() {
    return y;
  }

  public BigDecimal z() {
    return z;
  }

  @Override
  public Collection<Zone> zones() {
    // Returns the live values view of the zones map.
    return allTargets(ModifiableType.SHADES);
  }

  @Override
  public final Accessory copy() {
    return copy(relationship());
  }

  @Override
  public Accessory copyWithoutRuntimeInfo(PartInstance partInstance) {
    return copy(partInstance);
  }

  /**
   * Rebuilds temp data from the base part for the given part instance and from this accessory's
   * own fields, then constructs a new accessory and carries over the extra info and the
   * transformations.
   */
  public final Accessory copy(PartInstance partInstance) {
    final AccessoryTempData tempData = new AccessoryTempData();
    fillTempData(tempData, partInstance);
    tempData.isModular = isModular;
    tempData.isEmpty = isEmpty;
    tempData.surface = surface;
    tempData.shadeOpacityStyle = shadeOpacityStyle;
    tempData.shadeRotationStyle = shadeRotationStyle;

    tempData.volumeCheckerTempData.mergeWith(volumeCheckerData);
    tempData.hasIncrementalAnchorId = hasIncrementalAnchorId;
    tempData.x = x;
    tempData.y = y;
    tempData.z = z;
    final Accessory result = new Accessory(tempData);
    copyExtraInfoIn(result);
    result.setTransformations(transformations);

    // The new maps and list are shallow copies that hold the same target, override and male
    // location objects, so adding or removing entries later does not affect the original, but
    // changes inside a shared object do.
    result.locations.putAll(locations);
    result.zones.putAll(zones);
    result.maleLocations.addAll(maleLocations);
    result.targetOverrides.putAll(targetOverrides);
    result.isConstructionDataReady = isConstructionDataReady;

    return result;
  }

  @Override
  public int compareRuntimeInfo(BasePart<?> basePart) {
    // Always returns 0, so runtime info never orders one accessory before another.
    return 0;
  }

  public static class AccessoryTempData extends PartTempData {
    public final VolumeCheckerData.VolumeCheckerDataTempData volumeCheckerTempData =
        new VolumeCheckerData.VolumeCheckerDataTempData();

    public boolean isModular;
    public boolean isEmpty;
    public BigDecimal surface;
    public ShadeOpacityStyle shadeOpacityStyle;
    public ShadeRotationStyle shadeRotationStyle;
    public boolean hasIncrementalAnchorId;
    public BigDecimal x;
    public BigDecimal y;
    public BigDecimal z;

    @Override
    public final void initAsEmpty() {
      super.initAsEmpty();
      surface = BigDecimal.ZERO;
      shadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
      shadeRotationStyle = ShadeRotationStyle.DEACTIVATED;
      hasIncrementalAnchorId = false;
      isModular = false;
      isEmpty = false;
      x = y = z = BigDecimal.ZERO;
    }
  }

  /**
   * Orders accessories by the level of their relationship location, compared null-safely.
   */
  public static class Comparator implements java.util.Comparator<Accessory> {
    @Override
    public int compare(Accessory object1, Accessory object2) {
      return CommonUtils.compareNullSafe(
          object1.relationship().location().level, object2.relationship().location().level);
    }
  }
}
