package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.InstanceState;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.common.Pair2;
import app.common.function.BiMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers to create and fill the parts of a configuration. */
public final class PartsUtils {
  private PartsUtils() {}

  public static List<Accessory> accessoriesToRemoveOnAccessoryLoad(
      Configuration originalConfig,
      Accessory accessory,
      List<Long> autoAppliesAllowed,
      BiMapper<Configuration, PartInstance, Accessory> accessoryOnParentAndLocation) {
    return AccessoryOperations.accessoriesToRemoveFor(
        originalConfig, accessory, autoAppliesAllowed, accessoryOnParentAndLocation);
  }

  /**
   * Fills all of {@code originalConfig}'s modifiables with accessories, overwriting the existing
   * ones.
   */
  public static List<BasePart<?>> allAccessoriesFromTheme(
      Configuration originalConfig, PartsCreator partsCreator) {
    List<AccessoryReplacement> modifiables = new ArrayList<>();
    // Without a structure there is nothing to fill and an empty list is returned.
    if (originalConfig.structure() == null) {
      return new ArrayList<>();
    } else {
      modifiables.add(new AccessoryReplacement(originalConfig.structure(), null, false, false));
    }
    for (Accessory accessory : originalConfig.accessories().values()) {
      modifiables.add(new AccessoryReplacement(accessory, null, false, false));
    }
    DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    // Parts are computed on a copy so the original config is left unchanged.
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    // Unlike missingAccessories, existing accessories are replaced by those of the theme.
    config.overwriteExistingAccessories = true;
    config.includeAccessories = true;

    return computeDiff(partsCreator, originalConfig, defaultPartsInternal(config));
  }

  public static List<BasePart<?>> allShadesFromTheme(
      Configuration originalConfig, PartsCreator partsCreator) {
    List<AccessoryReplacement> modifiables = new ArrayList<>();
    if (originalConfig.structure() == null) {
      return new ArrayList<>();
    } else {
      modifiables.add(new AccessoryReplacement(originalConfig.structure(), null, false, false));
    }
    for (Accessory accessory : originalConfig.accessories().values()) {
      modifiables.add(new AccessoryReplacement(accessory, null, false, false));
    }
    DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    // Unlike missingShades, existing shades are replaced by those of the theme.
    config.overwriteExistingShades = true;
    config.includeShades = true;
    return computeDiff(partsCreator, originalConfig, defaultPartsInternal(config));
  }

  /**
   * Reflects shade settings on its InstanceState.
   *
   * @param state InstanceState of the shade to update.
   * @param opacity Whether the shade should be opaque or not.
   * @param rotation Whether this shade should be rotated or not.
   */
  public static void applyInstanceState(
      InstanceState state, ShadeOpacityStyle opacity, ShadeRotationStyle rotation) {
    // Any other style leaves the current opacity unchanged.
    switch (opacity) {
      case DEACTIVATED:
        state.setOpaque(false);
        break;
      case ACTIVATED:
        state.setOpaque(true);
        break;
      default:
        break;
    }
    // Any other style leaves the current rotation unchanged.
    switch (rotation) {
      case DEACTIVATED:
        state.setRotated(false);
        break;
      case ACTIVATED:
        state.setRotated(true);
        break;
      default:
        break;
    }
  }

  private static <T extends BasePart<?>> List<T> computeDiff(
      PartsCreator pc, Configuration originalConfig, List<T> parts) {
    // Without a needed diff the parts are returned untouched and nothing is registered on the
    // creator.
    if (!pc.needsDiff()) return parts;

    // Compute the diff between this result and the original config:
    // - If something is present in the result and not in the original config: the part is new.
    // - If something is present in the original config and not in the result: the part is
    // deleted.
    Map<Pair2<ModelType, Long>, BasePart<?>> createdPartsMap = new HashMap<>();
    Map<Pair2<ModelType, Long>, BasePart<?>> newMap = new HashMap<>();
    final Configuration expectedConfig = originalConfig.copy();

    for (T e : parts) {
      // Store the new part <-> original config diff
      Pair2<ModelType, Long> newKey = new Pair2<>(e.partType(), e.id());
      // A part is new only when the original config lacks it; the first part with a given type and
      // id wins.
      if (!newMap.containsKey(newKey) && !originalConfig.containsPart(e)) newMap.put(newKey, e);

      // Store the result <-> intended config diff
      List<BasePart<?>> issues = expectedConfig.storeDisplayedPart(e);

      for (BasePart<?> invalidPart : issues) {
        Pair2<ModelType, Long> key = new Pair2<>(invalidPart.partType(), invalidPart.id());

        if (!createdPartsMap.containsKey(key)) createdPartsMap.put(key, invalidPart);
      }
    }
    // Create a map containing the diff
    Map<Pair2<ModelType, Long>, BasePart<?>> deletedPartsMap = new HashMap<>();
    // A displaced part is reported as removed only if a later part did not put it back into the
    // expected config.
    for (BasePart<?> part : createdPartsMap.values())
      if (!expectedConfig.containsPart(part))
        deletedPartsMap.put(new Pair2<>(part.partType(), part.id()), part);
    // Removed parts are registered before new parts.
    pc.registerRemovedParts(deletedPartsMap);
    pc.registerNewPart(newMap);

    return parts;
  }

  /**
   * Convenience method that creates a new accessory or returns it from cache if possible.
   *
   * @param pc Parts creator used to create the part in case it's not available in cache.
   * @param part Part we want to create.
   * @return The part, either created or retrieved from caches.
   */
  public static BasePart<?> createAccessoryWithCache(
      PartsCreator pc,
      Configuration config,
      PartToDisplay part,
      Map<Long, Accessory> createdAccessories,
      Map<String, Accessory> loadedAccessories) {
    return createPartWithCache(
        pc, ModifiableType.ACCESSORIES, config, part, createdAccessories, loadedAccessories);
  }

  private static <T extends BasePart<?>> BasePart<?> createPartWithCache(
      PartsCreator pc,
      ModifiableType modifiableType,
      Configuration config,
      PartToDisplay partToDisplay,
      Map<Long, T> createdParts,
      Map<String, T> loadedParts) {
    // The requested type must match the part type, otherwise the part would be stored in the wrong
    // cache.
    if (partToDisplay.type != modifiableType)
      throw new IllegalArgumentException(
          "Cannot create "
              + modifiableType
              + " from the given type: "
              + partToDisplay.type);

    BasePart part = null;
    BasePart cached = findInCache(modifiableType, config, partToDisplay, createdParts, loadedParts);

    if (cached != null) {
      // The cached part is reused when it has the same target or the part is available there.
      boolean sameTarget =
          cached.relationship().compatibility().targetId
              == partToDisplay.partInstance.compatibility().targetId;
      boolean compatible = sameTarget ? true : pc.isPartAvailable(config, partToDisplay);
      if (compatible) {
        // The cached part is copied for the new instance rather than shared, then linked to the
        // config.
        part = cached.copyWithoutRuntimeInfo(partToDisplay.partInstance);
        part.linkTo(config);
      }
    }

    // Falls back to the creator when nothing usable is cached; the creator may also return null.
    if (part == null) {
      part = pc.createPart(config, partToDisplay);
    }

    // Both caches are updated, by id and by raw reference, so later lookups by either key hit this
    // part.
    if (part != null) {
      createdParts.put(part.id(), (T) part);
      loadedParts.put(part.rawReference(), (T) part);
    }
    return part;
  }

  public static BasePart<?> createShadeWithCache(
      PartsCreator pc,
      Configuration config,
      PartToDisplay partToDisplay,
      Map<Long, Shade> createdParts,
      Map<String, Shade> loadedParts) {
    return createPartWithCache(
        pc, ModifiableType.SHADES, config, partToDisplay, createdParts, loadedParts);
  }

  private static List<BasePart<?>> defaultPartsInternal(DefaultPartsConfig config) {
    // Modifiables to process; the new accessories are appended to them
    List<AccessoryReplacement> modifiables = new ArrayList<>(config.modifiables);
    final List<BasePart<?>> result = new ArrayList<>();

    if (config.includeAccessories) {
      List<AccessoryReplacement> newAccessories =
          AccessoryOperations.defaultAccessoriesInternal(
              config, new HashMap<>(), new HashMap<>(), false);
      List<Accessory> accessories = new ArrayList<>();
      for (AccessoryReplacement ar : newAccessories) accessories.add((Accessory) ar.newModifiable);
      config.partsCreator.fillAccessoryData(
          config.originalConfig.requireCatalog(), accessories); // fill parts' data

      // New accessories are added to the modifiables so the shade pass below also fills shades on
      // them.
      modifiables.addAll(newAccessories);
      result.addAll(accessories);
    }

    // The shade pass runs after the accessory pass and works on a config copy carrying the
    // extended modifiables.
    if (config.includeShades) {
      DefaultPartsConfig newConfig = config.copy();
      newConfig.modifiables = modifiables;
      List<Shade> shades = ShadeOperations.defaultShadesInternal(newConfig);

      config.partsCreator.fillShadesData(
          config.originalConfig.requireCatalog(), shades); // fill parts' data
      result.addAll(shades);
    }

    return result;
  }

  /**
   * Fills the modifiables of the structure with their default accessories and shades. Does not
   * change {@code originalConfig}.
   */
  public static List<BasePart<?>> defaultPartsOfEmptyConfiguration(
      Configuration originalConfig, PartsCreator partsCreator) {
    List<AccessoryReplacement> modifiables = new ArrayList<>();
    if (originalConfig.structure() == null) {
      return new ArrayList<>();
    } else {
      modifiables.add(new AccessoryReplacement(originalConfig.structure(), null, false, false));
    }

    DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    config.includeAccessories = true;
    config.includeShades = true;
    return computeDiff(partsCreator, originalConfig, defaultPartsInternal(config));
  }

  /**
   * Sets up the default parts and accessories of an accessory that was explicitly loaded.
   *
   * <ol>
   *   <li>The accessory replaces the one at the same parent and location.
   *   <li>The accessories to auto apply are added.
   *   <li>The accessories are applied on a working copy, then their default parts are created.
   * </ol>
   *
   * @param originalConfig Configuration the accessory is loaded on.
   * @param partsCreator Creator of the parts.
   * @param accessory Accessory explicitly loaded.
   * @param useApproximativeMatching Whether approximative matching may be used.
   * @return List of the created parts (accessories + default parts).
   */
  public static List<BasePart<?>> defaultPartsOnAccessoryLoad(
      Configuration originalConfig,
      PartsCreator partsCreator,
      Accessory accessory,
      List<Long> xPathAllowed,
      boolean useApproximativeMatching) {
    List<AccessoryReplacement> accessoriesToFill = new ArrayList<>();

    // The loaded accessory replaces whatever accessory sits at the same parent and target.
    Accessory existing =
        originalConfig.accessoryOnParentAndLocation(
            accessory.relationship().location().parentId,
            accessory.relationship().compatibility().targetId);
    accessoriesToFill.add(new AccessoryReplacement(accessory, existing, false, false));

    // Auto applies are computed on their own copy, separate from the working copy used below.
    accessoriesToFill.addAll(
        AccessoryOperations.accessoriesToAutoApplyFor(
            partsCreator,
            originalConfig,
            originalConfig.copy(),
            accessory,
            xPathAllowed,
            useApproximativeMatching));

    // Apply the accessories without parts
    Configuration workingCopy = originalConfig.copy();
    List<BasePart<?>> createdParts = new ArrayList<>();
    // The accessories themselves lead the result, before their default parts.
    for (AccessoryReplacement ar : accessoriesToFill) createdParts.add((Accessory) ar.newModifiable);
    // The accessories are applied first so the default parts below are computed against them.
    AccessoryOperations.fillAndApplyAccessories(partsCreator, workingCopy, accessoriesToFill, true);

    // Create the parts for this configuration, and merge the results (parts)
    DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = workingCopy;
    config.partsCreator = partsCreator;
    config.modifiables = accessoriesToFill;
    config.recreateHierarchy = true;
    config.useApproximativeMatching = useApproximativeMatching;
    config.includeAccessories = true;
    config.includeShades = true;
    config.addMissingAutoApplies = true;
    List<BasePart<?>> parts = new ArrayList<>(createdParts);
    parts.addAll(defaultPartsInternal(config));

    return computeDiff(partsCreator, originalConfig, parts);
  }

  /**
   * Sets up the shades of a shade that was explicitly loaded.
   *
   * <p>Steps:
   *
   * <ol>
   *   <li>Copy the runtime info of the shade already on the same parent and zone.
   *   <li>Add the shades to auto apply.
   * </ol>
   *
   * @param originalConfig Configuration the shade is loaded on.
   * @param partsCreator Creator of the parts.
   * @param shade Shade to map.
   * @param autoAppliesMode Auto apply mode to use.
   * @return List of the shade and the shades auto applied with it.
   */
  public static List<BasePart<?>> defaultPartsOnShadeLoad(
      Configuration originalConfig,
      PartsCreator partsCreator,
      Shade shade,
      AutoApplyMode autoAppliesMode) {
    List<Shade> createdShades = new ArrayList<>();
    Configuration workingCopy = originalConfig.copy();
    Shade existing =
        originalConfig.shadeOnParentAndZone(
            shade.relationship().location().parentId, shade.relationship().compatibility().targetId);
    // The new shade keeps the runtime info of the shade it replaces on the same parent and zone.
    if (existing != null) shade.copyRuntimeInfo(existing);

    createdShades.add(shade);
    createdShades.addAll(
        ShadeOperations.shadesToAutoApplyFor(
            partsCreator, originalConfig, workingCopy, shade, autoAppliesMode));

    // The shade data is filled before the diff so every returned shade is complete.
    partsCreator.fillShadesData(originalConfig.requireCatalog(), createdShades);

    return computeDiff(partsCreator, originalConfig, new ArrayList<>(createdShades));
  }

  // Either createdParts or loadedParts may be null.
  private static BasePart<?> findInCache(
      ModifiableType modifiableType,
      Configuration config,
      PartToDisplay part,
      Map<Long, ? extends BasePart<?>> createdParts,
      Map<String, ? extends BasePart<?>> loadedParts) {
    if (part.type != modifiableType)
      throw new IllegalArgumentException(
          "Cannot create "
              + modifiableType
              + " from the given type: "
              + part.type); // Defensive

    boolean forConfig = false;
    boolean forParts = false;
    Map<?, ? extends BasePart<?>> cacheWithKey = null;
    // A part id looks up the created parts; without an id, the raw text looks up the loaded parts,
    // and a config choice has no key so nothing is cached.
    Object keyToLookFor = part.partId;
    if (keyToLookFor == null) {
      if (part.usesConfigChoice) {
        keyToLookFor = null;
      } else {
        keyToLookFor = part.partAsText;
        cacheWithKey = loadedParts;
        forParts = true;
      }
    } else {
      forConfig = true;
      cacheWithKey = createdParts;
    }

    // Returns null also when the chosen cache map is null, which the caller permits.
    if (cacheWithKey == null || keyToLookFor == null) return null;

    BasePart cached = cacheWithKey.get(keyToLookFor);
    // On a cache miss, parts already in the configuration are searched by the same key.
    if (cached == null) { // Fall back to the parts already in the configuration
      Collection<? extends BasePart<?>> cache =
          (modifiableType == ModifiableType.SHADES)
              ? config.shades().values()
              : config.accessories().values();
      for (BasePart<?> e : cache) {
        if ((forConfig && e.id() == part.partId)
            || (forParts && e.rawReference().equals(part.partAsText))) {
          cached = e;
          break;
        }
      }
    }
    return cached;
  }

  /** Fills the missing accessories of the structure and of all of its accessories. */
  public static List<BasePart<?>> missingAccessories(
      Configuration originalConfig, PartsCreator partsCreator) {
    return computeDiff(
        partsCreator, originalConfig, missingAccessoriesNoDiff(originalConfig, partsCreator));
  }

  private static List<BasePart<?>> missingAccessoriesNoDiff(
      Configuration originalConfig, PartsCreator partsCreator) {
    List<AccessoryReplacement> modifiables = new ArrayList<>();
    if (originalConfig.structure() == null) {
      return new ArrayList<>();
    }

    modifiables.add(new AccessoryReplacement(originalConfig.structure(), null, false, false));
    for (Accessory accessory : originalConfig.accessories().values()) {
      modifiables.add(new AccessoryReplacement(accessory, null, false, false));
    }
    DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    config.includeAccessories = true;
    return defaultPartsInternal(config);
  }

  /** Fills the missing shades of the structure and of all of its accessories. */
  public static List<BasePart<?>> missingShades(
      Configuration originalConfig, PartsCreator partsCreator) {
    return computeDiff(
        partsCreator, originalConfig, missingShadesNoDiff(originalConfig, partsCreator));
  }

  /** Fills the missing shades of the structure and of all of its accessories, without diff. */
  public static List<BasePart<?>> missingShadesNoDiff(
      Configuration originalConfig, PartsCreator partsCreator) {
    List<AccessoryReplacement> modifiables = new ArrayList<>();

    if (originalConfig.structure() == null) {
      return new ArrayList<>();
    }

    modifiables.add(new AccessoryReplacement(originalConfig.structure(), null, false, false));
    for (Accessory accessory : originalConfig.accessories().values()) {
      modifiables.add(new AccessoryReplacement(accessory, null, false, false));
    }

    DefaultPartsConfig config = new DefaultPartsConfig();
    config.originalConfig = originalConfig;
    config.workingCopy = originalConfig.copy();
    config.partsCreator = partsCreator;
    config.modifiables = modifiables;
    config.includeShades = true;
    return defaultPartsInternal(config);
  }

  /**
   * Maps a collection of raw parts to {@link BasePart}s.
   *
   * @param config The config loading the parts.
   * @param pc Creator of the parts.
   * @param objects Raw data from a raw configuration.
   * @return The parts to load, including the missing accessories and shades.
   */
  public static List<BasePart<?>> partsToLoadForRawData(
      Configuration config, PartsCreator pc, List<RawLocationPart> objects) {
    List<BasePart<?>> parts = new ArrayList<>();
    for (RawLocationPart raw : objects) {
      PartInstance pi = config.convert.rawLocationToPartInstance(raw.type, raw.location);
      BasePart existing;
      long expectedId = raw.id;
      if (raw.type == ModifiableType.ACCESSORIES) {
        existing = config.accessories().get(pi);
      } else {
        existing = config.shades().get(pi);
      }

      // A part already present with the same id at that instance is skipped rather than recreated.
      if (existing != null && existing.id() == expectedId) continue;

      Modifiable parent = config.modifiableForInstanceId(pi.location().parentId, false);
      PartToDisplay data = PartToDisplay.fromId(raw.type, pi, parent, expectedId);
      BasePart part = pc.createPart(config, data);
      if (part != null) parts.add(part);
    }

    // The missing accessories are added before the missing shades, and both are computed on the
    // config before the raw parts are applied.
    parts.addAll(missingAccessoriesNoDiff(config, pc)); // Ensure all of the containers are present.
    parts.addAll(missingShadesNoDiff(config, pc)); // Ensure all of the containers are present.
    return computeDiff(pc, config, parts);
  }

  public static void sortAccessories(List<Accessory> accessories) {
    Collections.sort(accessories, new Accessory.Comparator());
  }

  /**
   * Rotates the shade at the given instance, and the shades auto applied with it, by the rotation
   * increment of its zone.
   *
   * @param config Configuration owning and displaying the shades.
   * @param pi Instance of the shade to rotate.
   * @param isMirror Whether the 3D mirror is enabled or not.
   * @param autoAppliesMode The auto apply mode to use.
   * @return Data about the update, either null if there is no update, or containing the new
   *     rotation offset and the rotated 3D targets.
   */
  public static ShadeRotationData shadeRotationData(
      Configuration config, PartInstance pi, boolean isMirror, AutoApplyMode autoAppliesMode) {
    long parentId = pi.location().parentId;
    Modifiable parent = config.modifiableForInstanceId(parentId, false);
    Accessory parentAsAccessory = (parent instanceof Accessory) ? (Accessory) parent : null;
    long zoneId = pi.compatibility().targetId;
    Zone zone = (parent == null) ? null : (Zone) parent.targets(ModifiableType.SHADES).get(zoneId);
    Shade shadeToRotate = config.shadeOnParentAndZone(parentId, zoneId);
    // Returns null, meaning no update, when the parent, its zone or a shade on that zone is
    // missing.
    if (parent == null || zone == null || shadeToRotate == null) return null;

    List<Shade> matchingShades = new ArrayList<>();
    // With auto apply, every shade on the same zone id across all parents is rotated; otherwise
    // only the shade at this instance is.
    if (autoAppliesMode.autoApplies(zone.autoApplyEverywhere())) {
      for (Shade shade : config.shades().values()) {
        if (shade.relationship().compatibility().targetId == zoneId) matchingShades.add(shade);
      }
    } else {
      matchingShades.add(shadeToRotate);
    }

    if (matchingShades.isEmpty()) return null;

    ShadeRotationData out = new ShadeRotationData();

    // Rotation 350 plus increment 20 gives 370 % 360 = 10, then rounded half-even to two decimals;
    // a null offset counts as 0.
    float oldRotation = (shadeToRotate.rotationOffset == null) ? 0 : shadeToRotate.rotationOffset;
    float degrees = zone.rotationIncrement(config, parentAsAccessory, isMirror);
    // Rounded to 2 digits.
    float newOffset =
        BigDecimal.valueOf((oldRotation + degrees) % 360)
            .setScale(2, RoundingMode.HALF_EVEN)
            .floatValue();
    out.newRotationOffset = newOffset;
    // Every matching shade gets the same offset as the one rotated, so shades auto applied on the
    // zone stay aligned even if they started from different offsets.
    for (Shade shade : matchingShades) {
      shade.rotationOffset = out.newRotationOffset;
    }

    // One entry per 3D target and per matching shade, so 2 targets and 3 shades give 6 rotations.
    for (String target : pi.location().targetsFor3D) {
      for (Shade shade : matchingShades) {
        out.rotations.add(
            new ShadeRotationData.ShadeRotationTarget(target, shade.relationship().location().parentId));
      }
    }

    return out;
  }

  public static class DefaultPartsConfig {
    public boolean includeAccessories;

    public boolean includeShades;
    /** Whether existing shades on a target are overwritten. */
    public boolean overwriteExistingShades;

    /** Whether existing accessories on a target are overwritten. */
    public boolean overwriteExistingAccessories;

    /** Modifiables to fill, with the modifiables they replace. */
    public List<AccessoryReplacement> modifiables;

    public boolean recreateHierarchy;

    public boolean useApproximativeMatching;

    /** Whether the missing auto applies are added. */
    public boolean addMissingAutoApplies;

    public Configuration originalConfig;

    public PartsCreator partsCreator;

    public Configuration workingCopy;

    /**
     * Shallow copy: the modifiables list and both configurations are shared with the source.
     */
    public DefaultPartsConfig copy() {
      DefaultPartsConfig out = new DefaultPartsConfig();
      out.originalConfig = originalConfig;
      out.workingCopy = workingCopy;
      out.partsCreator = partsCreator;
      out.modifiables = modifiables;
      out.recreateHierarchy = recreateHierarchy;
      out.useApproximativeMatching = useApproximativeMatching;
      out.overwriteExistingAccessories = overwriteExistingAccessories;
      out.overwriteExistingShades = overwriteExistingShades;
      out.includeAccessories = includeAccessories;
      out.includeShades = includeShades;
      out.addMissingAutoApplies = addMissingAutoApplies;
      return out;
    }
  }
}
