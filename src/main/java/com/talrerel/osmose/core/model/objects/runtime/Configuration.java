/*
 * Holds one user furniture configuration: a main furniture, an optional structure, an optional
 * predefined-project origin, and the accessories and shades installed on them, each keyed by its
 * part instance. Accessories are indexed three ways (part instance, instance id, parent instance
 * id) and shades two ways; the private add and remove methods keep these maps and the
 * currentOptionables set in step, and the public entry points are storeDisplayedPart, removePart
 * and the clear methods. Removing an accessory cascades depth-first through the shades and
 * accessories whose parent is that accessory. The price, theme, converter and target helpers are
 * built with this instance and read back through it. Equality and hashing compare ids, date,
 * transformations, furniture, parts, the parent states of shades and both themes, while ordering
 * uses creation date then id.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.references.ReferencesMode;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.Priceable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.interfaces.parts.ConfigurationListener;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartLocation;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartTarget;
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurationTargets;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter;
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride;
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride.OverrideType;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.CategoryChild;
import com.talrerel.osmose.core.model.objects.server.FCollection;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.PredefinedProject;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Structure;
import com.talrerel.osmose.core.model.objects.server.Zone;
import com.talrerel.osmose.core.model.utils.StresslessTextsUtils;

import app.common.CommonUtils;
import app.common.Pair2;
import d.a.a.b.g.geometry.FloatColor;
import d.a.a.b.g.geometry.Placement;
import d.a.a.b.g.geometry.Vector32;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Represents an user furniture configuration a.k.a an object configuration. */
@SuppressWarnings({"LineLength", "SimplifiableIfStatement"})
public class Configuration implements Serializable, Comparable<Configuration>, Priceable {
  // Sentinel -1 held by id and instanceId until a real value is set; clearConfig resets both back
  // to it.
  public static final long UNSAVED = -1L;
  /** Database identifier. */
  private long id = UNSAVED;
  /** Notified when accessories are added or removed. */
  public transient ConfigurationListener configurationListener;

  // Instance id kept apart from the database id; copyIn copies it and clearConfig resets it to
  // UNSAVED.
  private long instanceId = UNSAVED;

  // Final, so setTransformations hands the given placement to set on this object instead of
  // replacing the reference, and transformations() always returns this same object.
  private final Placement furnitureTransformations = new Placement(new Vector32(), new FloatColor());
  /** Creation date. */
  private Date creation_date = new Date();

  /** Furniture. */
  private Furniture furniture;
  /** Furniture of the predefined project this configuration comes from, if any. */
  public Furniture predefinedProjectOrigin;
  /** Environment. */
  private Structure structure;
  /** Parametric environment information, may be null. */
  private ParametricInformation parametricInformation;
  /** Accessories. */
  private final Map<PartInstance, Accessory> accessories = new ConcurrentHashMap<>();

  // Accessories keyed by relationship().id(); a later put with the same id replaces the earlier
  // entry, and cleanAnchorConfiguration starts every cascade from a lookup here.
  private final Map<Long, Accessory> accessoriesByInstanceId = new ConcurrentHashMap<>();
  // Lists of accessories keyed by location().parentId; removeAccessory drops a list once it
  // becomes empty, so a missing key means the parent has no accessories.
  private final Map<Long, List<Accessory>> accessoriesByParentInstanceId =
      new ConcurrentHashMap<>();
  /** Shades. */
  private final Map<PartInstance, Shade> shades = new ConcurrentHashMap<>();

  // Lists of shades keyed by location().parentId, kept in step by addShade and removeShade, which
  // also drops a list once it is empty.
  private final Map<Long, List<Shade>> shadesByParentInstanceId = new ConcurrentHashMap<>();
  /** States of part instances by instance id. */
  private final Map<Long, InstanceState> instanceStates = new ConcurrentHashMap<>();

  // Theme applied to shades: ignorePartPrices maps the shade model type to this instance.
  private final ThemeInstance themeInstance = new ThemeInstance(this);
  // Theme applied to accessories: ignorePartPrices maps the accessory model type to this instance,
  // and cleanAnchorConfiguration clears its target for a removed anchor.
  private final AssemblyThemeInstance assemblyThemeInstance = new AssemblyThemeInstance(this);

  // Copied by copyIn; clearAll and clearConfig leave it unchanged.
  public boolean wasCreatedFromConfigurationId;

  /** Predefined project. */
  private PredefinedProject predefinedProject;

  /** Price manager. */
  private final ConfigurationPrices priceManager = new ConfigurationPrices(this);
  /** Optionables currently part of this configuration. */
  private final Set<Optionable> currentOptionables = new HashSet<>();

  // Converter bound to this configuration at construction.
  public final ConfigurationConverter convert = new ConfigurationConverter(this);

  // Target helper bound to this configuration at construction.
  public final ConfigurationTargets targets = new ConfigurationTargets(this);

  // Starts unsaved, with both ids at UNSAVED and the creation date set to the time of
  // construction.
  public Configuration() {}

  // Restores a stored configuration with its database id and creation date; instanceId stays
  // UNSAVED.
  public Configuration(long id, Date creation_date) {
    this.id = id;
    this.creation_date = creation_date;
  }

  /*----------------------------------------------------------------------------*/
  /* Methods */
  /*----------------------------------------------------------------------------*/
  /** Removes every kind of part related to the given {@code parentInstanceId}. */
  private void cleanAnchorConfiguration(
      long parentInstanceId, List<BasePart<?>> removed, Accessory exceptMe) {
    // An id with no accessory ends the recursion without adding anything to removed. Example:
    // accessory A (id 10) holds shade S and child accessory B (id 20), and B holds shade T; S is
    // removed, then the call for 20 removes T and B, then A, so removed ends as [S, T, B, A].
    final Accessory accessory = accessoriesByInstanceId.get(parentInstanceId);
    if (accessory == null) {
      return;
    }
    // Shades are matched by scanning every shade whose parent is this accessory's id, and are
    // removed only after the scan has finished.
    final List<Shade> toRemoveShades = new ArrayList<>();
    for (Entry<PartInstance, Shade> shadeEntry : shades.entrySet()) {
      if (shadeEntry.getKey().location().parentId == accessory.relationship().id()) {
        toRemoveShades.add(shadeEntry.getValue());
      }
    }
    for (final Shade toRemoveShade : toRemoveShades) {
      removeShade(toRemoveShade);
      removed.add(toRemoveShade);
    }
    // Accessories installed on this one are cleaned recursively before it is removed, so children
    // always leave before their parent.
    final List<Accessory> depending = accessoriesByParentInstanceId.get(parentInstanceId);
    if (depending != null) {
      // The recursion removes entries from this same list, and may drop it from the index, so the
      // loop walks a copy.
      final List<Accessory> copyOfDependingAccessories = new ArrayList<>(depending);
      for (Accessory childAccessory : copyOfDependingAccessories) {
        cleanAnchorConfiguration(childAccessory.relationship().id(), removed, exceptMe);
      }
    }
    // exceptMe reaches the listener as the replacement for every accessory removed in the cascade,
    // not only for the top one.
    removeAccessory(accessory, exceptMe);
    removed.add(accessory);
  }

  @SuppressWarnings("UnusedReturnValue")
  private void addAccessory(Accessory accessory) {
    // Registers the accessory in all three indexes and in currentOptionables, then notifies the
    // listener; unlike addShade, it sends nothing to the price configurables.
    accessory.linkTo(this);
    accessories.put(accessory.relationship(), accessory);
    accessoriesByInstanceId.put(accessory.relationship().id(), accessory);
    // Creates the parent list on first use, mirroring removeAccessory, which deletes it once
    // empty.
    List<Accessory> byParent =
        accessoriesByParentInstanceId.get(accessory.relationship().location().parentId);
    if (byParent == null) {
      byParent = new ArrayList<>();
      accessoriesByParentInstanceId.put(accessory.relationship().location().parentId, byParent);
    }
    byParent.add(accessory);
    currentOptionables.add(accessory);
    if (configurationListener != null) {
      configurationListener.onAccessoryAdded(this, accessory);
    }
  }

  /** Adds the given {@code shade} to this configuration. */
  private void addShade(Shade shade) {
    // Links the shade to this configuration and indexes it by part instance and by parent instance
    // id.
    shade.linkTo(this);
    shades.put(shade.relationship(), shade);
    List<Shade> byParent = shadesByParentInstanceId.get(shade.relationship().location().parentId);
    if (byParent == null) {
      byParent = new ArrayList<>();
      shadesByParentInstanceId.put(shade.relationship().location().parentId, byParent);
    }
    byParent.add(shade);
    // Shades are reported to the price configurables on add, and removeShade and clearShades
    // report their removal.
    prices().configurables().notifyItemAdded(shade);
    currentOptionables.add(shade);
  }

  // Undoes addAccessory in every index and in currentOptionables; replacement is passed on to the
  // listener and is null when nothing takes the accessory's place.
  private void removeAccessory(Accessory accessory, Accessory replacement) {
    accessories.remove(accessory.relationship());
    accessoriesByInstanceId.remove(accessory.relationship().id());
    List<Accessory> byParent =
        accessoriesByParentInstanceId.get(accessory.relationship().location().parentId);
    if (byParent != null) {
      byParent.remove(accessory);
      if (byParent.isEmpty()) {
        accessoriesByParentInstanceId.remove(accessory.relationship().location().parentId);
      }
    }
    currentOptionables.remove(accessory);
    if (configurationListener != null) {
      configurationListener.onAccessoryRemoved(this, accessory, replacement);
    }
  }

  /** @see TargetOverrider#targetOverrides(). */
  private BaseTargetOverride targetOverride(
      TargetOverrider overrider, BaseTarget target, boolean zone) {
    // The zone flag picks the key type: zones are looked up as SHADES overrides and other targets
    // as ACCESSORIES overrides, each keyed together with the target id.
    final ModifiableType modifiableType =
        zone ? ModifiableType.SHADES : ModifiableType.ACCESSORIES;
    return overrider.targetOverrides().get(
        new Pair2<ModifiableType, Long>(modifiableType, target.id()));
  }

  /** @return the installed accessories by part instance. */
  public Map<PartInstance, Accessory> accessories() {
    return accessories;
  }

  // Returns a new list holding the accessories under parentId whose first anchor target is among
  // the given targets; an unknown parent gives an empty list.
  public List<Accessory> accessoriesOnLocation(long parentId, List<PartTarget> targets) {
    List<Accessory> byParent = accessoriesByParentInstanceId.get(parentId);
    final ArrayList<Accessory> result = new ArrayList<>();
    if (byParent == null) {
      return result;
    }
    for (Accessory accessory : byParent) {
      if (targets.contains(accessory.relationship().location().firstTargetAsAnchor())) {
        result.add(accessory);
      }
    }
    return result;
  }

  /** @return a list of accessories installed directly on a given {@code Modifiable} */
  public List<Accessory> accessoriesOnParent(long parentId) {
    // Returns the internal index list itself, so later adds and removes show through it; an
    // unknown parent gives an immutable empty list.
    List<Accessory> byParent = accessoriesByParentInstanceId.get(parentId);
    return byParent == null ? Collections.emptyList() : byParent;
  }

  /** @return the currently installed {@code Accessory} for the given {@code modelId}. */
  public Accessory accessoryForInstanceId(long modelId) {
    return accessoriesByInstanceId.get(modelId);
  }

  // Returns the first accessory under parentId whose compatibility target id equals modelId, or
  // null when none matches.
  public final Accessory accessoryOnParentAndLocation(long parentId, long modelId) {
    for (Accessory accessory : accessoriesOnParent(parentId)) {
      if (accessory.relationship().compatibility().targetId == modelId) {
        return accessory;
      }
    }
    return null;
  }

  /** @return a list of all installable modifiable including collection structure and accessories. */
  public List<Modifiable> allModifiables() {
    // The structure, when set, comes first, followed by the accessories in the map's iteration
    // order.
    final List<Modifiable> result = new ArrayList<>();
    if (structure != null) {
      result.add(structure);
    }
    result.addAll(accessories.values());
    return result;
  }

  // Theme instance whose price replaces accessory part prices.
  public final AssemblyThemeInstance assemblyThemeInstance() {
    return assemblyThemeInstance;
  }

  /** @return true if the configuration furniture is set and is displayable. */
  public boolean canBeDisplayed() {
    // False when no furniture is set, without asking the furniture anything.
    return hasFurniture() && furniture.isDisplayable();
  }

  /** @return the main {@link Catalog} or null if {@link #furniture} is not set. */
  public Catalog catalog() {
    // Null both when no furniture is set and when the furniture has no catalog.
    return furniture == null ? null : furniture.catalog();
  }

  /**
   * Cleans the given {@code anchorAccessory} and all its nested installations.
   *
   * @return a summary list.
   */
  public List<BasePart<?>> cleanAnchorConfiguration(BasePart<?> anchorAccessory) {
    // Passes a null replacement, so the listener is told of removals without a successor, then
    // clears the anchor's target in the assembly theme.
    final List<BasePart<?>> result = new ArrayList<>();
    cleanAnchorConfiguration(anchorAccessory.relationship().id(), result, null);
    this.assemblyThemeInstance()
        .clearTarget(ModifiableType.ACCESSORIES, anchorAccessory.relationship());
    return result;
  }

  // Removes the accessories straight from the maps without going through removeAccessory, so the
  // listener is not called.
  public final void clearAccessories() {
    for (Accessory accessory : accessories.values()) {
      currentOptionables.remove(accessory);
    }
    accessories.clear();
    accessoriesByInstanceId.clear();
    accessoriesByParentInstanceId.clear();
  }

  /** Clears every relative nested object. */
  public void clearAll() {
    // Each owned object is unlinked from this configuration before the field is dropped.
    if (furniture != null) {
      furniture.linkTo(null);
      furniture = null;
    }
    if (predefinedProjectOrigin != null) {
      predefinedProjectOrigin.linkTo(null);
      predefinedProjectOrigin = null;
    }
    if (structure != null) {
      structure.linkTo(null);
      structure = null;
    }
    this.parametricInformation = null;
    // Both theme instances are reset before currentOptionables is emptied.
    this.themeInstance().reset(true);
    this.assemblyThemeInstance().reset(true);
    currentOptionables.clear();
    // Runs last, so id and instanceId are reset to UNSAVED as well.
    clearConfig();
  }

  /** Clears only accessories and shades. */
  public void clearConfig() {
    // Besides the parts, this resets both ids to UNSAVED and forgets every instance state.
    id = UNSAVED;
    instanceId = UNSAVED;
    clearAccessories();
    clearShades();
    instanceStates.clear();
  }

  // Returns at once when there are no shades; otherwise each shade is reported removed to the
  // prices before the maps are cleared.
  public final void clearShades() {
    if (shades.isEmpty()) {
      return;
    }
    for (Shade shade : shades.values()) {
      prices().configurables().notifyItemRemoved(shade);
      currentOptionables.remove(shade);
    }
    shades.clear();
    shadesByParentInstanceId.clear();
  }

  /**
   * @return this configuration collection entity by preferring the {@link #predefinedProjectOrigin}
   *     if it has a collection.
   */
  public FCollection collection() {
    // A predefined origin with a collection takes priority; otherwise the furniture's collection,
    // or null when neither has one.
    if (predefinedProjectOrigin != null && predefinedProjectOrigin.hasCollection()) {
      return predefinedProjectOrigin.collection();
    }
    return furniture != null && furniture.hasCollection() ? furniture.collection() : null;
  }

  /**
   * Determines if a given {@code anchor} or {@code shade} is connected to this {@code
   * Configuration}.
   *
   * @return <tt>true</tt> if this configuration contains the specified anchor or shade.
   */
  public final boolean containsPart(BasePart<?> modelObject) {
    // Matches by model id only, so any instance of the same accessory or shade model counts as
    // contained.
    switch (modelObject.partType()) {
      case accessory:
        for (final Accessory accessory : accessories.values()) {
          if (accessory.id() == modelObject.id()) {
            return true;
          }
        }
        return false;
      case shade:
        for (final Shade shade : shades.values()) {
          if (shade.id() == modelObject.id()) {
            return true;
          }
        }
        return false;
      default:
        return false;
    }
  }

  // Matches by part instance: the entry stored under the part's relationship must equal the part,
  // and a missing entry gives false.
  public final boolean containsPartInstance(BasePart<?> modelObject) {
    switch (modelObject.partType()) {
      case accessory:
        return modelObject.equals(accessories.get(modelObject.relationship()));
      case shade:
        return modelObject.equals(shades.get(modelObject.relationship()));
      default:
        return false;
    }
  }

  /** @return a copy of this configuration, see {@link #copyIn}. */
  public final Configuration copy() {
    // The new configuration gets no listener and no predefined project, since copyIn sets neither.
    final Configuration result = new Configuration();
    copyIn(result);
    return result;
  }

  /** Copies this Configuration in the given <code>copy</code> param. */
  public void copyIn(Configuration copy) {
    // clearAll empties the target first, so none of its previous parts or links survive the copy.
    copy.clearAll();
    copy.wasCreatedFromConfigurationId = this.wasCreatedFromConfigurationId;
    copy.setInstanceId(instanceId);
    copy.setId(id);
    copy.creation_date = creation_date;
    copy.setTransformations(furnitureTransformations);
    // Furniture and structure are copied and attached through their setters, which link the copies
    // to the target; the origin is copied but assigned directly without linkTo.
    copy.setFurniture(furniture == null ? null : furniture.copy());
    copy.predefinedProjectOrigin = predefinedProjectOrigin == null ? null : predefinedProjectOrigin.copy();
    copy.setStructure(structure != null ? structure.copy() : null);
    // The parametric information is shared by reference, not copied.
    copy.parametricInformation = parametricInformation;
    copy.clearAccessories();
    // Parts are copied one by one and added through addAccessory and addShade, so the target's
    // indexes, optionables, listener and price notifications are rebuilt.
    for (final Entry<PartInstance, Accessory> entry : accessories.entrySet()) {
      copy.addAccessory(entry.getValue().copy());
    }
    copy.clearShades();
    if (!shades.isEmpty()) {
      for (final Entry<PartInstance, Shade> entry : shades.entrySet()) {
        copy.addShade(entry.getValue().copy());
      }
    }
    // Themes are copied after the parts and receive the target configuration as owner.
    themeInstance.copyIn(copy.themeInstance, copy);
    assemblyThemeInstance.copyIn(copy.assemblyThemeInstance, copy);
    // The map entries are copied, but the InstanceState objects are shared with the source.
    copy.instanceStates.putAll(instanceStates);
  }

  // Live set of the furniture, accessories and shades currently present; the structure is never
  // added to it.
  public final Set<Optionable> currentOptionables() {
    return currentOptionables;
  }

  /** @return true if the total price of this configuration is positive. */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  public boolean displayPrice() {
    // Same as displayPrice(false): true only when the total price is strictly above zero.
    return displayPrice(false);
  }

  @Override
  public BigDecimal ecotax() {
    return prices().totalEcotax();
  }

  @Override
  public String ecotaxAsString() {
    return prices().totalEcotaxAsString();
  }

  @Override
  public boolean equals(Object o) {
    // Exact class check, so an instance of a subclass is never equal to a Configuration.
    if (o == null || o.getClass() != Configuration.class) {
      return false;
    }
    if (o == this) {
      return true;
    }
    final Configuration other = (Configuration) o;
    // id, creation date and transformations are compared here; everything else comes from
    // isSimilarTo.
    if (!CommonUtils.equalsNullSafe(id, other.id)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(creation_date, other.creation_date)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(furnitureTransformations, other.furnitureTransformations)) {
      return false;
    }
    return isSimilarTo(other);
  }

  public Furniture furniture() {
    return furniture;
  }

  public Date getCreationDate() {
    return creation_date;
  }

  public long getId() {
    return id;
  }

  public boolean hasCollection() {
    return collection() != null;
  }

  /** @return true if this configuration has a furniture. */
  public boolean hasFurniture() {
    return furniture != null;
  }

  /** @return true if {@link #predefinedProject} is set and has done a full download. */
  public final boolean hasLoadedPredefinedProject() {
    return predefinedProject != null && predefinedProject.isProjectLoaded();
  }

  public boolean hasParametricInformation() {
    return parametricInformation != null;
  }

  @Override
  public int hashCode() {
    // Combines the fields that equals compares, including the parent states of the shades and both
    // themes.
    int result = CommonUtils.combineHash(0, id);
    result = CommonUtils.combineHash(result, creation_date);
    result = CommonUtils.combineHash(result, furnitureTransformations);
    result = CommonUtils.combineHash(result, furniture);
    result = CommonUtils.combineHash(result, parametricInformation);
    result = CommonUtils.combineHash(result, accessories);
    result = CommonUtils.combineHash(result, shades);
    // The states are summed, so the result does not depend on iteration order; a parent carrying
    // two shades is counted twice.
    int shadeParentStatesHash = 0;
    for (final PartInstance instance : shades.keySet()) {
      shadeParentStatesHash += Objects.hashCode(instanceStates.get(instance.location().parentId));
    }
    result = CommonUtils.combineHash(result, shadeParentStatesHash);
    result = CommonUtils.combineHash(result, themeInstance.theme());
    result = CommonUtils.combineHash(result, assemblyThemeInstance.theme());
    return result;
  }

  /**
   * @return true if the part prices of the given type are replaced by the price of the applied
   *     theme.
   */
  public boolean ignorePartPrices(ModelType modelType) {
    // Accessory prices give way to the assembly theme and shade prices to the shade theme; every
    // other model type keeps its part prices.
    switch (modelType) {
      case accessory:
        return assemblyThemeInstance.hasThemeWithPrice();
      case shade:
        return themeInstance.hasThemeWithPrice();
      default:
        return false;
    }
  }

  public final long instanceId() {
    return instanceId;
  }

  // Creates and stores an empty state on first request, so even read-only callers such as
  // rotationOffset add entries.
  public final InstanceState instanceState(long instanceId) {
    InstanceState result = instanceStates.get(instanceId);
    if (result == null) {
      result = new InstanceState();
      instanceStates.put(instanceId, result);
    }
    return result;
  }

  // False without furniture; otherwise the furniture's isBuyable flag.
  public final boolean isAvailableForSale() {
    if (!hasFurniture()) {
      return false;
    }
    return furniture.isBuyable;
  }

  /** @return true if {@link #furniture} is not modular. */
  public boolean isCompatibleWithInAppConfig() {
    // True when no furniture is set.
    return furniture == null || !furniture.isModular;
  }

  public boolean isParametric() {
    return structure != null && structure.isParametric();
  }

  public boolean isRoom() {
    return structure != null && structure.isRoom();
  }

  /**
   * @return true if given {@code config} furniture, parametric information, accessories, shades,
   *     shade parent states and themes are similar to this.
   */
  public boolean isSimilarTo(Configuration config) {
    // Unlike equals, ignores id, creation date and transformations.
    if (config == this) {
      return true;
    }
    if (!CommonUtils.equalsNullSafe(furniture, config.furniture)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(parametricInformation, config.parametricInformation)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(shades, config.shades)) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(accessories, config.accessories)) {
      return false;
    }
    // Instance states are compared only for the parents of this configuration's shades; since the
    // shade maps already matched, both sides have the same parents.
    for (final PartInstance instance : shades.keySet()) {
      long parentId = instance.location().parentId;
      if (!CommonUtils.equalsNullSafe(
          instanceStates.get(parentId), config.instanceStates.get(parentId))) {
        return false;
      }
    }
    if (!CommonUtils.equalsNullSafe(themeInstance.theme(), config.themeInstance.theme())) {
      return false;
    }
    return CommonUtils.equalsNullSafe(
        assemblyThemeInstance.theme(), config.assemblyThemeInstance.theme());
  }

  /**
   * @return the main thumbnail of this configuration. Given priority:
   *     <ol>
   *       <li>PredefinedProjectOrigin
   *       <li>Furniture
   *     </ol>
   */
  public String mainPhoto() {
    // Falls back to the furniture photo when there is no origin or the origin returns null.
    String result = null;
    if (predefinedProjectOrigin != null) {
      result = predefinedProjectOrigin.mainPhoto();
    }
    if (result == null && furniture != null) {
      result = furniture.mainPhoto();
    }
    return result;
  }

  public Modifiable modifiableForInstanceId(long id, boolean excludeStructure) {
    // Id -1 resolves to the structure unless excludeStructure is true, in which case it is looked
    // up among the accessories like any other id.
    return id == -1L && !excludeStructure ? structure : accessoryForInstanceId(id);
  }

  /**
   * @return {@link #furniture} {@link CategoryChild#name()}.
   * @see #furniture(boolean).
   */
  public final String name() {
    // An origin name that is empty falls back to the furniture name; with neither set the result
    // is an empty string.
    String result = predefinedProjectOrigin != null ? predefinedProjectOrigin.name() : "";
    if (result.isEmpty() && furniture != null) {
      result = furniture.name();
    }
    return result;
  }

  public ParametricInformation parametricInformation() {
    return parametricInformation;
  }

  /** @return the predefined project, may be null. */
  public PredefinedProject predefinedProject() {
    return predefinedProject;
  }

  @Override
  public BigDecimal price() {
    return prices().total();
  }

  @Override
  public String priceAsString() {
    return prices().totalAsString();
  }

  public final ConfigurationPrices prices() {
    return priceManager;
  }

  /** @return {@link #furniture} reference or an empty string. */
  public final String reference() {
    // In the references mode tested here, the reference built by the texts utility wins when it is
    // non-null; otherwise the furniture reference is returned.
    if (hasFurniture()) {
      if (Model.referencesMode() == ReferencesMode.STRESSLESS) {
        final String stresslessReference = StresslessTextsUtils.stresslessReference(this);
        if (stresslessReference != null) {
          return stresslessReference;
        }
      }
      return furniture.reference();
    }
    return "";
  }

  /**
   * Removes given {@code accessory} or {@code shade} and its nested parts hierarchy.
   *
   * @return a list of removed parts.
   */
  public List<BasePart<?>> removePart(BasePart<?> accessory) {
    // Accessories are removed with their whole nested hierarchy, shades on their own; other part
    // types are rejected.
    switch (accessory.partType()) {
      case accessory:
        {
          return cleanAnchorConfiguration(accessory);
        }
      case shade:
        {
          return removeShade((Shade) accessory);
        }
      default:
        {
          throw new IllegalArgumentException("Unsupported part type " + accessory.partType());
        }
    }
  }

  /**
   * @return the given {@code shade} holder in a {@code List} and removes it from this
   *     configuration.
   */
  public final List<BasePart<?>> removeShade(Shade shade) {
    // Only the given shade is removed, with no cascade, and the returned list holds just that
    // shade.
    final List<BasePart<?>> result = new ArrayList<>();
    result.add(shade);
    shades.remove(shade.relationship());
    List<Shade> byParent = shadesByParentInstanceId.get(shade.relationship().location().parentId);
    if (byParent != null) {
      byParent.remove(shade);
      if (byParent.isEmpty()) {
        shadesByParentInstanceId.remove(shade.relationship().location().parentId);
      }
    }
    prices().configurables().notifyItemRemoved(shade);
    currentOptionables.remove(shade);
    return result;
  }

  // Throws when there is no furniture or the furniture has no catalog.
  public Catalog requireCatalog() {
    final Catalog result = catalog();
    if (result == null) {
      throw new IllegalStateException("Catalog is null !");
    }
    return result;
  }

  /** @return the given {@code shade} rotation offset linked to its parent instance state. */
  public final Float rotationOffset(Shade shade) {
    // A rotated parent forces 90 whatever the shade's own offset; otherwise the shade's offset is
    // used, or 0 when it is null.
    if (instanceState(shade.relationship().location().parentId).isRotated()) {
      return 90f;
    }
    return shade.rotationOffset != null ? shade.rotationOffset : 0f;
  }

  // Same priority as mainPhoto: the origin's schematic photo, then the furniture's.
  public String schematicPhoto() {
    String result = null;
    if (predefinedProjectOrigin != null) {
      result = predefinedProjectOrigin.schematicPhoto();
    }
    if (result == null && furniture != null) {
      result = furniture.schematicPhoto();
    }
    return result;
  }

  @SuppressWarnings("WeakerAccess")
  public void setCreationDate(Date date) {
    creation_date = date;
  }

  /** Sets the given {@code furniture} as main and only furniture for this configuration. */
  public void setFurniture(Furniture object) {
    // The previous furniture is unlinked and leaves currentOptionables; passing null leaves no
    // furniture.
    if (furniture != null) {
      furniture.linkTo(null);
      currentOptionables.remove(furniture);
    }
    furniture = object;
    if (furniture != null) {
      furniture.linkTo(this);
      currentOptionables.add(furniture);
    }
  }

  public void setId(long id) {
    this.id = id;
  }

  public final void setInstanceId(long instanceId) {
    this.instanceId = instanceId;
  }

  public void setParametricInformation(ParametricInformation parametricInformation) {
    this.parametricInformation = parametricInformation;
  }

  public void setPredefinedProject(PredefinedProject predefinedProject) {
    this.predefinedProject = predefinedProject;
  }

  // Links the new structure and unlinks the old one; the structure is never added to
  // currentOptionables.
  public void setStructure(Structure newStructure) {
    if (structure != null) {
      structure.linkTo(null);
    }
    structure = newStructure;
    if (structure != null) {
      structure.linkTo(this);
    }
  }

  // Passes the given placement to set on the existing field object.
  public void setTransformations(Placement transformations) {
    furnitureTransformations.set(transformations);
  }

  // Returns the first shade under parentId whose compatibility target id equals targetId, or null.
  public final Shade shadeOnParentAndZone(long parentId, long targetId) {
    for (Shade shade : shadesOnParent(parentId)) {
      if (shade.relationship().compatibility().targetId == targetId) {
        return shade;
      }
    }
    return null;
  }

  public Map<PartInstance, Shade> shades() {
    return shades;
  }

  // Live internal index, so callers see later changes.
  public Map<Long, List<Shade>> shadesByParentId() {
    return shadesByParentInstanceId;
  }

  public List<Shade> shadesOnParent(long parentId) {
    List<Shade> byParent = shadesByParentInstanceId.get(parentId);
    return byParent == null ? Collections.emptyList() : byParent;
  }

  /**
   * Stores the given displayed accessory after removing the accessories installed on its location.
   */
  public List<BasePart<?>> storeDisplayedAccessory(Accessory displayable) {
    // Accessory replacement: we need to sanitize the previous configuration.
    final List<BasePart<?>> result = new ArrayList<>();
    // Example: a new accessory for parent 5 on target X; each accessory under 5 whose first anchor
    // target is in the new location's targets is cleaned with its hierarchy, with the new
    // accessory given to the listener as replacement.
    final PartLocation location = displayable.relationship().location();
    for (final Accessory accessoryOnAnchor :
        accessoriesOnLocation(location.parentId, location.targets)) {
      cleanAnchorConfiguration(accessoryOnAnchor.relationship().id(), result, displayable);
    }
    // The result lists only the removed parts, not the accessory just added.
    addAccessory(displayable);
    return result;
  }

  public List<BasePart<?>> storeDisplayedPart(BasePart<?> baseObject) {
    // Dispatches by part type to the accessory or shade store method; other types are rejected.
    switch (baseObject.partType()) {
      case accessory:
        return storeDisplayedAccessory((Accessory) baseObject);
      case shade:
        return storeDisplayedShade((Shade) baseObject);
      default:
        throw new IllegalArgumentException("Unsupported part type " + baseObject.partType());
    }
  }

  /** Stores the given displayed shade, replacing the shade previously on the same instance. */
  public List<BasePart<?>> storeDisplayedShade(Shade displayable) {
    final List<BasePart<?>> result = new ArrayList<>();
    // Only a shade stored under the same part instance is replaced; the result holds that shade,
    // or is empty when there was none.
    final Shade previous = shades.get(displayable.relationship());
    if (previous != null) {
      removeShade(previous);
      result.add(previous);
    }
    addShade(displayable);
    return result;
  }

  public Structure structure() {
    return structure;
  }

  public <T extends BaseTarget> T targetForInstance(
      PartInstance partInstance, ModifiableType typeIfParentUUID) {
    // The parent is resolved with excludeStructure false, so parent id -1 maps to the structure; a
    // missing parent gives null, and the result is cast to T without a check.
    final Modifiable parent =
        modifiableForInstanceId(partInstance.location().parentId, false);
    return parent == null
        ? null
        : (T) parent.targets(typeIfParentUUID).get(partInstance.compatibility().targetId);
  }

  /**
   * @return the given {@code target} value for the given {@link OverrideType}:
   *     <ol>
   *       <li>the raw value of the target,
   *       <li>replaced by the override of {@link #furniture} if it has one,
   *       <li>replaced by the override of the given accessory if it has one, when the furniture
   *           has no override or does not enforce its renaming for this kind of target.
   *     </ol>
   */
  public final Object targetValueInternal(
      BaseTarget target, Accessory accessory, OverrideType fromEditorOverride) {
    // Example for NAME on a location target: the furniture override holds "A" and the accessory
    // override "B"; when the furniture enforces location renaming the result is "A", otherwise
    // "B"; when neither override gives a value, the raw name is kept.
    final boolean isTargetZone = target.isZone();
    Object result;
    // The override type selects which raw field is read; the same mapping is repeated for the
    // furniture override and the accessory override below.
    switch (fromEditorOverride) {
      case CONFIG_TARGET:
        result = target.rawConfigTarget;
        break;
      case CONFIG_TARGETS:
        result = target.rawConfigTargets;
        break;
      case GUIDANCE:
        result = target.rawGuidance();
        break;
      case NAME:
        result = target.rawName();
        break;
      case ROTATION_INCREMENT:
        // Only zones carry a rotation increment; for other targets the raw value is null.
        result = isTargetZone ? ((Zone) target).rawRotationIncrement() : null;
        break;
      default:
        throw new IllegalArgumentException("Unsupported override type " + fromEditorOverride);
    }
    // The furniture is checked first as the owner overrider; no override leaves its value null.
    final BaseTargetOverride overrideInOwner = targetOverride(furniture, target, isTargetZone);
    Object inOwnerOverride;
    if (overrideInOwner == null) {
      inOwnerOverride = null;
    } else {
      switch (fromEditorOverride) {
        case CONFIG_TARGET:
          inOwnerOverride = overrideInOwner.rawConfigTarget;
          break;
        case CONFIG_TARGETS:
          inOwnerOverride = overrideInOwner.rawConfigTargets;
          break;
        case GUIDANCE:
          inOwnerOverride = overrideInOwner.guidance;
          break;
        case NAME:
          inOwnerOverride = overrideInOwner.name;
          break;
        case ROTATION_INCREMENT:
          inOwnerOverride = overrideInOwner.rotationIncrement;
          break;
        default:
          throw new IllegalArgumentException("Unsupported override type " + fromEditorOverride);
      }
    }
    // The accessory may override when it is given and either the furniture has no value or it does
    // not enforce renaming for this kind of target, zone or location.
    boolean shouldOverrideDueToOwner =
        accessory != null
            && (inOwnerOverride == null
                || !(isTargetZone
                    ? furniture.overrideZoneRenaming
                    : furniture.overrideLocationRenaming));
    if (shouldOverrideDueToOwner && accessory != null) {
      Object inOtherOverride = null;
      final BaseTargetOverride overrideInOther = targetOverride(accessory, target, isTargetZone);
      if (overrideInOther != null) {
        switch (fromEditorOverride) {
          case CONFIG_TARGET:
            inOtherOverride = overrideInOther.rawConfigTarget;
            break;
          case CONFIG_TARGETS:
            inOtherOverride = overrideInOther.rawConfigTargets;
            break;
          case GUIDANCE:
            inOtherOverride = overrideInOther.guidance;
            break;
          case NAME:
            inOtherOverride = overrideInOther.name;
            break;
          case ROTATION_INCREMENT:
            inOtherOverride = overrideInOther.rotationIncrement;
            break;
          default:
            throw new IllegalArgumentException("Unsupported override type " + fromEditorOverride);
        }
      }
      // The accessory's value replaces the furniture's only when it is non-null.
      if (inOtherOverride != null) {
        inOwnerOverride = inOtherOverride;
      }
    }
    // The raw value stays when neither override produced a value.
    if (inOwnerOverride != null) {
      result = inOwnerOverride;
    }
    return result;
  }

  // Theme instance whose price replaces shade part prices.
  public final ThemeInstance themeInstance() {
    return themeInstance;
  }

  @Override
  public String toString() {
    // Without furniture, falls back to the default object string with a prefix.
    return hasFurniture() ? furniture.toString() : ("No furniture " + super.toString());
  }

  /** @return the furniture transformations. */
  public Placement transformations() {
    return furnitureTransformations;
  }

  @Override
  public int compareTo(Configuration comparedTo) {
    // Orders by creation date, then by id when the dates compare equal.
    if (comparedTo == this) {
      return 0;
    }
    final int dateComparison =
        CommonUtils.compareNullSafe(this.creation_date, comparedTo.creation_date);
    return dateComparison != 0
        ? dateComparison
        : CommonUtils.compareNullSafe(this.id, comparedTo.id);
  }

  /**
   * Computes if this config price can be displayed.
   *
   * @param wantsFullPredifinedProject if true, relies on whether the furniture displays its price,
   *     otherwise on whether the total price is positive.
   * @return true if the price can be displayed.
   */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  public boolean displayPrice(boolean wantsFullPredifinedProject) {
    // With true, follows the furniture's own displayPrice and is false without furniture; with
    // false, the total must be strictly above zero.
    if (wantsFullPredifinedProject) {
      return hasFurniture() && furniture().displayPrice();
    }
    return price().compareTo(BigDecimal.ZERO) > 0;
  }

  /** @return the predefined project origin if requested and not null, else the main furniture. */
  public Furniture furniture(boolean predefined) {
    // The origin is returned only when asked for and set; otherwise the main furniture, which may
    // be null.
    return predefined && predefinedProjectOrigin != null ? predefinedProjectOrigin : furniture;
  }
}
