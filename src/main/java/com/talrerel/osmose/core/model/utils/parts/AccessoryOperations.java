package com.talrerel.osmose.core.model.utils.parts;

import app.options.accessory.BestLocationCallable;
import app.options.accessory.CopiedFromOldFilter;
import app.options.accessory.NotCopiedFromOldFilter;
import app.common.CommonUtils;
import app.common.function.BiMapper;
import app.common.function.Mapper;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.BaseThemeInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that build, filter and apply accessory replacements on a configuration; not
 * instantiable.
 */
public final class AccessoryOperations {
  private AccessoryOperations() {}

  /**
   * Method-reference form of the flag, for use where a Boolean mapper over replacements is
   * expected.
   */
  public static Boolean isCopyFromOldHierarchy(final AccessoryReplacement accessoryReplacement) {
    return accessoryReplacement.isCopyFromOldHierarchy;
  }

  /**
   * Generate a list of {@link AccessoryReplacement} existing for {@code newAccessory} on all
   * {@code compatibleTargetIds}.
   */
  public static List<AccessoryReplacement> accessoriesToAutoApplyFor(
      final PartsCreator partsCreator,
      final Configuration copyFromConfig,
      final Configuration configuration,
      final Accessory newAccessory,
      final List<Long> compatibleTargetIds,
      final Boolean createFromOldConfiguration) {
    // Add the accessory as displayed part, so that it can be found afterward when applying create
    // from old configuration.
    configuration.storeDisplayedPart(newAccessory);
    // Passes FALSE for fromHierarchy, so only best-compatible and config-target locations are
    // used, not every compatible one.
    final List<PartInstance> linkedInstances =
        AccessoryOperations.linkedPartInstances(
            copyFromConfig,
            newAccessory,
            compatibleTargetIds,
            Boolean.FALSE,
            createFromOldConfiguration);
    final List<AccessoryReplacement> replacements = new ArrayList<>();
    // Without a parent modifiable there is nothing to attach copies to, so an empty list is
    // returned; the accessory itself stays stored as displayed.
    final Modifiable targetParent = newAccessory.parentModifiable();
    if (targetParent == null) {
      return replacements;
    }
    // At most one replacement is added per linked instance: a direct copy if available, otherwise
    // the first config choice that creates a part.
    for (final PartInstance linkedInstance : linkedInstances) {
      // if accessory is a copy and available in the library, use
      // original accessory
      final Accessory oldAccessory =
          configuration.accessoryOnParentAndLocation(
              linkedInstance.location().parentId, linkedInstance.compatibility().targetId);
      addAccessoryIfPossible(
          partsCreator,
          configuration,
          replacements,
          linkedInstance,
          targetParent,
          newAccessory,
          oldAccessory);
    }
    // Add each new accessory to displayed parts.
    for (final AccessoryReplacement replacement : replacements) {
      // The cast holds because addAccessoryIfPossible only adds Accessory instances as the new
      // modifiable.
      configuration.storeDisplayedPart((Accessory) replacement.newModifiable);
    }

    return replacements;
  }

  /** Generate a list of {@link Accessory} existing for {@code oldAccessory} on all {@code
   * targetIdsOfOldModifiable}. */
  public static List<Accessory> accessoriesToRemoveFor(
      final Configuration copyFromConfig,
      final Accessory oldAccessory,
      final List<Long> targetIdsOfOldModifiable,
      final BiMapper<Configuration, PartInstance, Accessory>
          accessorySuppliedByCopyFromConfigMapper) {

    // Passes TRUE for fromHierarchy, so every compatible location is linked, which is broader than
    // the auto-apply search.
    List<PartInstance> linkedInstances =
        AccessoryOperations.linkedPartInstances(
            copyFromConfig,
            oldAccessory,
            targetIdsOfOldModifiable,
            Boolean.TRUE,
            ModelConfiguration.isApproximativeAccessoryMatchingEnabled);
    List<Accessory> accessoriesToRemove = new ArrayList<>();
    for (PartInstance linkedInstance : linkedInstances) {
      Accessory linkedAccessory;
      // if we have a finder, use it.
      if (accessorySuppliedByCopyFromConfigMapper != null) {
        // The mapper, when given, fully replaces the instance-id lookup; a null result from either
        // path is skipped.
        linkedAccessory =
            accessorySuppliedByCopyFromConfigMapper.apply(copyFromConfig, linkedInstance);
      } else {
        linkedAccessory = copyFromConfig.accessoryForInstanceId(linkedInstance.id());
      }
      if (linkedAccessory != null) {
        accessoriesToRemove.add(linkedAccessory);
      }
    }
    return accessoriesToRemove;
  }

  /**
   * Add an accessory to the provided replacement list, either as a copy of {@code newAccessory}
   * when it is available, or created from one of its config choices.
   */
  private static boolean addAccessoryIfPossible(
      final PartsCreator partsCreator,
      final Configuration configuration,
      final List<AccessoryReplacement> replacements,
      final PartInstance linkedInstance,
      final Modifiable targetParent,
      final Accessory newAccessory,
      final Accessory oldAccessory) {
    // A direct copy of newAccessory is preferred; config choices are only tried when it is not
    // available on this instance.
    if (partsCreator.isPartAvailable(
        configuration,
        PartToDisplay.fromId(
            Modifiable.ModifiableType.ACCESSORIES,
            linkedInstance,
            targetParent,
            newAccessory.id()))) {
      final Accessory accessory = newAccessory.copy(linkedInstance);
      // Replacements made here are always flagged as copied from the old hierarchy and never as
      // from a theme.
      replacements.add(new AccessoryReplacement(accessory, oldAccessory, true, false));
      return true;
    }
    // A null set of config choices means no fallback, and the method reports that nothing was
    // added.
    final Set<String> configChoices = newAccessory.configChoices;
    if (configChoices != null) {
      // Set iteration order decides which config choice wins, since the first non-null creation
      // returns.
      for (final String configChoice : configChoices) {
        final Accessory accessoryFromConfigChoice =
            (Accessory)
                partsCreator.createPart(
                    configuration,
                    PartToDisplay.fromConfigChoice(
                        Modifiable.ModifiableType.ACCESSORIES,
                        linkedInstance,
                        targetParent,
                        configChoice));
        if (accessoryFromConfigChoice != null) {
          replacements.add(
              new AccessoryReplacement(accessoryFromConfigChoice, oldAccessory, true, false));
          return true;
        }
      }
    }
    return false;
  }

  /** Add a new replacement for a copy of {@code oldAccessory} to the list of {@code replacements}. */
  public static Accessory addAccessoryReplacement(
      final List<AccessoryReplacement> replacements,
      final Configuration configuration,
      final Modifiable modifiable,
      final Accessory oldAccessory,
      final AssemblyLocation newLocation) {
    final Accessory newAccessory =
        oldAccessory.copy(PartInstance.from(configuration, modifiable, newLocation));
    replacements.add(new AccessoryReplacement(newAccessory, oldAccessory, true, false));
    return newAccessory;
  }

  /**
   * Negated counterpart of isCopyFromOldHierarchy, kept for the same mapper use.
   */
  public static Boolean isNotCopyFromOldHierarchy(
      final AccessoryReplacement accessoryReplacement) {
    return !accessoryReplacement.isCopyFromOldHierarchy;
  }

  /** Best compatible location of the accessory among the given locations. */
  public static AssemblyLocation findBestCompatibleLocation(
      final Accessory accessory, final List locations) {
    // The final true is the same flag position that linkedPartInstance fills with the
    // approximative setting.
    return accessory.bestCompatibleLocation(locations, accessory.parentLocation(), true);
  }

  /**
   * Checks for replacements that are on the same target, compatible with it but not equal. It is
   * only called at the first level of recursion. Replacements copied from the old hierarchy are
   * cleaned in a separate pass from the other ones.
   */
  private static void cleanDefaultAccessoriesOutput(
      final PartsUtils.DefaultPartsConfig defaultPartsConfig,
      final List<AccessoryReplacement> replacements) {
    // first pass will handle replacements coming from old configuration
    cleanDefaultAccessoriesOutputPass(
        defaultPartsConfig, replacements, CopiedFromOldFilter.INSTANCE);
    // second pass will handle replacements not coming from old configuration
    cleanDefaultAccessoriesOutputPass(
        defaultPartsConfig, replacements, NotCopiedFromOldFilter.INSTANCE);
  }

  /**
   * Each pass only inspects replacements accepted by the filter, but removal scans the whole list
   * by id.
   */
  private static void cleanDefaultAccessoriesOutputPass(
      final PartsUtils.DefaultPartsConfig defaultPartsConfig,
      final List<AccessoryReplacement> accessoryReplacements,
      final Mapper<AccessoryReplacement, Boolean> accessoryReplacementFilter) {

    // Ids of the replacements to be removed, as they duplicate an existing accessory.
    final List<Long> duplicateReplacements = new ArrayList<>();

    // This list is never filled here, so the addAll at the end adds nothing.
    final List<AccessoryReplacement> nonReplacements = new ArrayList<>();

    // Look for replacements conflicting with the accessories linked to them.
    for (final AccessoryReplacement accessoryReplacement : accessoryReplacements) {
      // Only handle the replacements accepted by this pass.
      if (!accessoryReplacementFilter.call(accessoryReplacement).booleanValue()) {
        continue;
      }
      final Modifiable modifiableWithAccessory = accessoryReplacement.newModifiable;
      final Accessory accessory = (Accessory) modifiableWithAccessory;
      modifiableWithAccessory.parentLocation();
      final List<PartInstance> linkedInstances =
          linkedPartInstances(
              defaultPartsConfig.workingCopy,
              accessory,
              new ArrayList<>(),
              Boolean.TRUE,
              ModelConfiguration.isApproximativeAccessoryMatchingEnabled);
      for (final PartInstance partInstance : linkedInstances) {
        final Accessory targetAccessory =
            defaultPartsConfig.workingCopy.accessoryForInstanceId(partInstance.id());
        // Only an existing accessory which does not match the new one is a duplicate.
        if (targetAccessory == null || !targetAccessory.matches(accessory)) {
          if (accessory.parentModifiable() != null && targetAccessory != null) {
            // For theme replacements the replacement's own relationship id is recorded and the
            // search for that replacement stops at the first conflict.
            if (accessoryReplacement.isFromTheme) {
              // Remove the theme replacement itself rather than the linked instance.
              duplicateReplacements.add(accessory.relationship().id());
              break;
            } else {
              duplicateReplacements.add(partInstance.id());
            }
          }
        }
      }
    }

    if (!duplicateReplacements.isEmpty()) {
      // second pass, the duplications are removed
      final Iterator<AccessoryReplacement> accessoryReplacementIterator =
          accessoryReplacements.iterator();

      while (accessoryReplacementIterator.hasNext()) {
        final AccessoryReplacement replacement = accessoryReplacementIterator.next();
        // Matching is by idAsParent of the new modifiable, so one recorded id removes every
        // replacement sharing it.
        if (duplicateReplacements.contains(replacement.newModifiable.idAsParent())) {
          accessoryReplacementIterator.remove();
        }
      }
    }

    accessoryReplacements.addAll(nonReplacements);
  }

  /**
   * Create recursively default accessories for all the instance's accessories.
   *
   * @param defaultPartsConfig The default parts config to be used for this method.
   * @param accessoryCacheById a map of the accessories for each ID.
   * @param accessoryCacheByName a map of the accessories for each name.
   * @param recursive This method is recursive. When recalling itself, should set recursive option
   *     to true.
   * @return A list of the replacements that should be applied on the instance
   */
  public static List<AccessoryReplacement> defaultAccessoriesInternal(
      final PartsUtils.DefaultPartsConfig defaultPartsConfig,
      final Map<Long, Accessory> accessoryCacheById,
      final Map<String, Accessory> accessoryCacheByName,
      final boolean recursive) {

    // A furniture whose accessory config is not configurable gets no defaults at all, floor layout
    // included.
    if (!defaultPartsConfig.workingCopy.furniture().accessoryConfig().isConfigurable) {
      return new ArrayList<>();
    }

    final List<AccessoryReplacement> outputAccessories = new ArrayList<>();
    // If we have a valid floor layout, never keep adding more accessories.
    if (!recursive) {
      outputAccessories.addAll(FloorLayout.generateFloorLayout(defaultPartsConfig));
      if (!outputAccessories.isEmpty()) {
        return outputAccessories;
      }
    }

    for (final AccessoryReplacement accessoryReplacement : defaultPartsConfig.modifiables) {

      final Modifiable accessoriesWithEmptyLocations = accessoryReplacement.newModifiable;
      final Accessory oldAccessory = accessoryReplacement.oldAccessory;
      final List<AssemblyLocation> allAvailableLocations =
          new ArrayList(
              accessoriesWithEmptyLocations.allTargets(Modifiable.ModifiableType.ACCESSORIES));
      // Unless overwriting is allowed, locations already holding an accessory on this parent are
      // dropped from the candidates.
      if (!defaultPartsConfig.overwriteExistingAccessories) {
        final Iterator<AssemblyLocation> locationsIterator = allAvailableLocations.iterator();
        while (locationsIterator.hasNext()) {
          final AssemblyLocation assemblyLocation = locationsIterator.next();
          if (defaultPartsConfig.workingCopy.accessoryOnParentAndLocation(
                  accessoriesWithEmptyLocations.idAsParent(),
                  assemblyLocation.id())
              != null) {
            locationsIterator.remove();
          }
        }
      }

      // If option is selected, recreate hierarchy based on
      // configuration of origin.
      if (defaultPartsConfig.recreateHierarchy && oldAccessory != null) {
        final Iterator<AssemblyLocation> allLocationsIterator = allAvailableLocations.iterator();
        while (allLocationsIterator.hasNext()) {
          final AssemblyLocation assemblyLocation = allLocationsIterator.next();
          // Detect any first accessory located at the same
          // location.
          boolean found =
              replacementFromSameLocation(
                  outputAccessories,
                  defaultPartsConfig.originalConfig,
                  defaultPartsConfig.workingCopy,
                  accessoriesWithEmptyLocations,
                  oldAccessory,
                  assemblyLocation);
          // If accessory location configurations overlaps, add
          // directly.
          if (!found) {
            found =
                replacementFromSameConfigTargetLocation(
                    defaultPartsConfig.partsCreator,
                    outputAccessories,
                    defaultPartsConfig.originalConfig,
                    defaultPartsConfig.workingCopy,
                    accessoriesWithEmptyLocations,
                    oldAccessory,
                    assemblyLocation);
          }

          if (found) {
            allLocationsIterator.remove();
          }
        }

        // We should try more complex and longer matching
        if (defaultPartsConfig.useApproximativeMatching) {
          // Try to determine which accessory is missing from the current
          // assembly solution, and search on the corresponding source location, which was not
          // available to copy.
          replacementsForApproximativeMatches(
              defaultPartsConfig.partsCreator,
              outputAccessories,
              defaultPartsConfig.originalConfig,
              defaultPartsConfig.workingCopy,
              accessoriesWithEmptyLocations,
              oldAccessory,
              allAvailableLocations);
        }
      }

      // for all available location
      for (final AssemblyLocation assemblyLocation : allAvailableLocations) {
        // Looked up per location although it does not depend on the location.
        final BaseThemeInstance mainThemeInstance =
            defaultPartsConfig.workingCopy.assemblyThemeInstance();
        // Cleared once any theme item yields a usable accessory, so each location gets at most one
        // default.
        boolean needsAccessoryOnTarget = true;

        final List<BaseThemeInstance.ThemeItem> themeItems =
            mainThemeInstance.itemsOnTarget(
                assemblyLocation, accessoryReplacement.newModifiable.idAsParent());
        for (final BaseThemeInstance.ThemeItem accessory : themeItems) {
          if (!needsAccessoryOnTarget) {
            break;
          }

          // Items with an incremental anchor are generated once per target suffix.
          final List<String> incrementalAnchorIds = new ArrayList<>();
          if (defaultPartsConfig.originalConfig.hasParametricInformation()
              && accessory.hasIncrementalAnchorId()) {
            incrementalAnchorIds.addAll(
                defaultPartsConfig.originalConfig.parametricInformation().suffixesForTargets());
          } else {
            // A single null suffix makes the loop below run once for items without incremental
            // anchors.
            incrementalAnchorIds.add(null);
          }
          for (final String incrementalId : incrementalAnchorIds) {
            final PartInstance partInstance =
                PartInstance.from(
                    defaultPartsConfig.workingCopy,
                    accessoriesWithEmptyLocations,
                    assemblyLocation,
                    incrementalId);

            final List<PartToDisplay> partsToGetForAccessory = new ArrayList<>();

            if (accessory.itemConfigChoices != null) {
              for (final String itemConfigChoice : accessory.itemConfigChoices) {
                partsToGetForAccessory.add(
                    PartToDisplay.fromConfigChoice(
                        Modifiable.ModifiableType.ACCESSORIES,
                        partInstance,
                        accessoriesWithEmptyLocations,
                        itemConfigChoice));
              }
            }
            // The item's own id is tried last, after all of its config choices.
            partsToGetForAccessory.add(
                PartToDisplay.fromId(
                    Modifiable.ModifiableType.ACCESSORIES,
                    partInstance,
                    accessoriesWithEmptyLocations,
                    accessory.id()));
            for (final PartToDisplay partToDisplay : partsToGetForAccessory) {
              final Accessory initialAccessory =
                  (Accessory)
                      PartsUtils.createAccessoryWithCache(
                          defaultPartsConfig.partsCreator,
                          defaultPartsConfig.workingCopy,
                          partToDisplay,
                          accessoryCacheById,
                          accessoryCacheByName);

              if (initialAccessory == null) {
                continue;
              }
              // Fill the construction data if it is missing.
              if (!initialAccessory.isConstructionDataReady()) {
                // fillConstructionData takes a list, so the single accessory is wrapped in one.
                final ArrayList<Accessory> dummyAccessories = new ArrayList<>();
                dummyAccessories.add(initialAccessory);
                defaultPartsConfig.partsCreator.fillConstructionData(
                    defaultPartsConfig.workingCopy.requireCatalog(), dummyAccessories);
              }

              if (!initialAccessory.canBeUsedAsDefaultOnLocation(
                  !mainThemeInstance.hasItemForTargetId(assemblyLocation.id()),
                  assemblyLocation.id())) {
                // An accessory refused on this location ends the search for this suffix; later
                // candidates for it are not tried.
                break;
              }

              final AccessoryReplacement replacement =
                  new AccessoryReplacement(
                      initialAccessory, null, false, accessory.isFromTheme);

              outputAccessories.add(replacement);
              needsAccessoryOnTarget = false;
              break;
            }
          }
        }
      }
    }
    if (!outputAccessories.isEmpty()) {
      // Construction data is loaded and instances applied before recursing, so the next level sees
      // these accessories in the working copy.
      fillAndApplyAccessories(
          defaultPartsConfig.partsCreator,
          defaultPartsConfig.workingCopy,
          outputAccessories,
          false);
      // Recursively generate the default accessories on the newly generated ones.
      final PartsUtils.DefaultPartsConfig updateConfig = defaultPartsConfig.copy();
      // The next level only walks the accessories just created, as parents of further defaults.
      updateConfig.modifiables = outputAccessories;
      final List<AccessoryReplacement> come =
          defaultAccessoriesInternal(updateConfig, accessoryCacheById, accessoryCacheByName, true);
      outputAccessories.addAll(come);
      // Cleaning is only done at the first level of recursion.
      if (!recursive) {
        cleanDefaultAccessoriesOutput(defaultPartsConfig, outputAccessories);
      }
    }
    if (!recursive) {
      // Reached only when the first floor-layout attempt returned nothing, so it is normally empty
      // here too.
      outputAccessories.addAll(FloorLayout.generateFloorLayout(defaultPartsConfig));
    }
    return outputAccessories;
  }

  /**
   * Load accessories in a list of {@link AccessoryReplacement}.
   *
   * @param partsCreator The parts creator implementation.
   * @param configuration The configuration to be used.
   * @param replacements The list with missing data which should be filled.
   * @param loadUserObjectData Load the accessory data instead of the construction data.
   */
  public static void fillAndApplyAccessories(
      final PartsCreator partsCreator,
      final Configuration configuration,
      final List<AccessoryReplacement> replacements,
      final boolean loadUserObjectData) {
    final List<Accessory> accessoriesList = new ArrayList<>();
    for (final AccessoryReplacement accessoryReplacement : replacements) {
      // Every new modifiable must be an Accessory or this cast throws.
      accessoriesList.add((Accessory) accessoryReplacement.newModifiable);
    }
    if (loadUserObjectData) {
      partsCreator.fillAccessoryData(configuration.requireCatalog(), accessoriesList);
    } else {
      partsCreator.fillConstructionData(configuration.requireCatalog(), accessoriesList);
    }

    // Add the accessory to the model
    for (final Accessory accessory : accessoriesList) {

      // Instance state and displayed-part storage happen after the bulk data fill, so they act on
      // filled accessories.
      PartsUtils.applyInstanceState(
          configuration.instanceState(accessory.idAsParent()),
          accessory.shadeOpacityStyle(),
          accessory.shadeRotationStyle());
      // Add each new accessory to displayed parts.
      configuration.storeDisplayedPart(accessory);
    }
  }

  /**
   * Load all the accessories which need to linked using a precise target.
   *
   * @param configuration The configuration to be used.
   * @param baseAccessory The base accessory which may generate linked accessories.
   * @param assemblySolution The assembly solution on which the accessory is located.
   * @param modelWithAccessories The model which can generate links, either the structure or another
   *     accessory.
   * @param compatibleAvailableTargets Always supply a list of targets, which may be empty.
   * @param fromHierarchy true to use all the compatible locations.
   */
  private static List<PartInstance> linkedPartInstance(
      final Configuration configuration,
      final Accessory baseAccessory,
      final AssemblyLocation assemblySolution,
      final Modifiable modelWithAccessories,
      final List<Long> compatibleAvailableTargets,
      final Boolean fromHierarchy,
      final Boolean approximative) {

    final Boolean isParentAccessory =
        baseAccessory.relationship().location().parentId == modelWithAccessories.idAsParent();
    final Collection targetInstances =
        modelWithAccessories.overridableTargets(Modifiable.ModifiableType.ACCESSORIES);
    // When the model is the accessory's own parent, its current location is removed so it is not
    // applied onto itself again.
    if (isParentAccessory) {
      // remove same accessory from result if it's found
      // to prevent double application
      targetInstances.remove(assemblySolution);
      // Globally, remove disallowed ids from targets.
      if (!compatibleAvailableTargets.isEmpty()) {
        final Iterator<AssemblyLocation> i = targetInstances.iterator();
        while (i.hasNext()) {
          final AssemblyLocation location = i.next();
          // Locations whose ids are not in the given list are removed here.
          if (!compatibleAvailableTargets.contains(location.id())) {
            i.remove();
          }
        }
      }
    }
    // Store found locations in a set to avoid duplications.
    final Set<AssemblyLocation> compatibleTargets = new HashSet<>();
    if (fromHierarchy) {
      // Just get all possible locations for this accessory.
      compatibleTargets.addAll(baseAccessory.allCompatibleLocations(targetInstances));
    } else {
      compatibleTargets.addAll(
          baseAccessory.bestCompatibleLocations(targetInstances, assemblySolution, approximative));
      // A null result skips the config-target matching; a non-null set adds any location sharing
      // at least one config target.
      final Set<String> configTargets =
          assemblySolution.configTargets(configuration, baseAccessory);
      if (configTargets != null) {
        // With config choices, every overridable target is checked rather than only those
        // compatible with the base accessory.
        final Collection<AssemblyLocation> potentialTargets =
            baseAccessory.configChoices != null
                ? new ArrayList(targetInstances)
                : baseAccessory.allCompatibleLocations(targetInstances);
        for (final AssemblyLocation target : potentialTargets) {
          final Set<String> targetConfigTargets = target.configTargets(configuration, baseAccessory);
          if (CommonUtils.containsAny(configTargets, targetConfigTargets)) {
            compatibleTargets.add(target);
          }
        }
      }
    }
    final List<PartInstance> compatibleTargetPartInstances = new ArrayList<>();
    // Create part instances for each target, to use with
    // PartToDisplay
    for (final AssemblyLocation assemblyLocation : compatibleTargets) {
      // Only locations marked auto-apply-everywhere become linked instances.
      if (assemblyLocation.autoApplyEverywhere()) {
        compatibleTargetPartInstances.add(
            PartInstance.from(
                baseAccessory.configuration(), modelWithAccessories, assemblyLocation));
      }
    }
    return compatibleTargetPartInstances;
  }

  /**
   * Get all the accessories which should be linked to a base accessory at its instantiation. The
   * base accessory is located on a parent target, which can generate linked accessories.
   *
   * @param configuration The configuration to be used.
   * @param accessory The base accessory which may generate linked accessories.
   * @param compatibleAvailableTargets Always supply a list of targets, which may be empty.
   * @param fromHierarchy Conditions for searching linked part instances are not the same for
   *     hierarchy and on default configuration generation methods.
   */
  private static List<PartInstance> linkedPartInstances(
      final Configuration configuration,
      final Accessory accessory,
      final List<Long> compatibleAvailableTargets,
      final Boolean fromHierarchy,
      final Boolean approximative) {
    final List<PartInstance> linkedInstances = new ArrayList<>();
    // the accessories have to be linked to the parent target, if
    // set.
    final AssemblyLocation parentLocation = (AssemblyLocation) accessory.parentTarget();
    // only a parent location applied everywhere links accessories
    if (parentLocation != null && parentLocation.autoApplyEverywhere()) {
      // Check on structure.
      linkedInstances.addAll(
          linkedPartInstance(
              configuration,
              accessory,
              parentLocation,
              configuration.structure(),
              compatibleAvailableTargets,
              fromHierarchy,
              approximative));
      for (final Accessory childAccessory : configuration.accessories().values()) {
        // Check on each other accessory.
        linkedInstances.addAll(
            linkedPartInstance(
                configuration,
                accessory,
                parentLocation,
                childAccessory,
                compatibleAvailableTargets,
                fromHierarchy,
                approximative));
      }
    }
    return linkedInstances;
  }

  /**
   * Adds a copy onto the location from the first old accessory, on the same old parent, whose
   * location shares a config target with it; true once one is added.
   */
  private static boolean replacementFromSameConfigTargetLocation(
      final PartsCreator partsCreator,
      final List<AccessoryReplacement> outputAccessories,
      final Configuration originalConfigurationRuntime,
      final Configuration runtimeFurniture,
      final Modifiable accessoriesWithEmptyLocations,
      final Accessory oldAccessory,
      final AssemblyLocation assemblyLocation) {
    // Target may not exist, or have a configuration which needs to
    // be checked.
    final Set<String> locationConfigTargets =
        assemblyLocation.configTargets(
            runtimeFurniture,
            (accessoriesWithEmptyLocations instanceof FurniturePart)
                ? (Accessory) accessoriesWithEmptyLocations
                : null);

    // A null set means the location has no config targets to compare, so no match is attempted.
    if (locationConfigTargets == null) {
      // If there are no config targets, do not continue.
      return false;
    }

    // Check on all accessories located anywhere on the old
    // configuration.
    final Collection<Accessory> oldAccessories =
        originalConfigurationRuntime.accessoriesOnParent(oldAccessory.idAsParent());
    for (final Accessory oldAccessoryOnParent : oldAccessories) {
      final BaseTarget locationOfAnotherAccessory = oldAccessoryOnParent.parentLocation();
      if (locationOfAnotherAccessory == null) {
        continue;
      }
      final Set<String> otherLocationConfigTargets =
          locationOfAnotherAccessory.configTargets(originalConfigurationRuntime, oldAccessory);

      if (CommonUtils.containsAny(locationConfigTargets, otherLocationConfigTargets)) {
        final boolean accessoryWasAdded =
            addAccessoryIfPossible(
                partsCreator,
                runtimeFurniture,
                outputAccessories,
                PartInstance.from(
                    runtimeFurniture, accessoriesWithEmptyLocations, assemblyLocation),
                accessoriesWithEmptyLocations,
                oldAccessoryOnParent,
                oldAccessoryOnParent);
        // Do not continue as it is unnecessary, location is already
        // assigned.
        if (accessoryWasAdded) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Copies the old accessory that sat on the same parent and location id in the original config,
   * if any.
   */
  private static boolean replacementFromSameLocation(
      final List<AccessoryReplacement> outputAccessories,
      final Configuration originalConfigurationRuntime,
      final Configuration runtimeFurniture,
      final Modifiable accessoryWithEmptyLocations,
      final Accessory oldAccessory,
      final AssemblyLocation assemblyLocation) {

    final Accessory oldAccessoryOnLocation =
        originalConfigurationRuntime.accessoryOnParentAndLocation(
            oldAccessory.idAsParent(), assemblyLocation.id());

    if (oldAccessoryOnLocation != null) {
      addAccessoryReplacement(
          outputAccessories,
          runtimeFurniture,
          accessoryWithEmptyLocations,
          oldAccessoryOnLocation,
          assemblyLocation);
      return true;
    }

    return false;
  }

  /**
   * Places old accessories not already reproduced onto the best remaining free locations; each
   * placement is removed from allAvailableLocations.
   */
  private static void replacementsForApproximativeMatches(
      final PartsCreator partsCreator,
      final List<AccessoryReplacement> outputAccessories,
      final Configuration originalConfigurationRuntime,
      final Configuration runtimeFurniture,
      final Modifiable accessoriesWithEmptyLocations,
      final Accessory oldAccessory,
      final List<AssemblyLocation> allAvailableLocations) {
    if (allAvailableLocations.isEmpty()) {
      return;
    }

    // Get all accessories that could potentially be matched
    final Map<Long, Accessory> approximatesAccessories = new HashMap<>();
    final List<Accessory> approximationAccessories =
        originalConfigurationRuntime.accessoriesOnParent(oldAccessory.idAsParent());
    for (final Accessory accessory : approximationAccessories) {
      approximatesAccessories.put(accessory.id(), accessory);
    }

    // Remove all replacements that are already present
    for (final AccessoryReplacement alreadyReplaced : outputAccessories) {
      // Only replacements whose new modifiable is a BasePart can be matched by id against the old
      // accessories.
      if (alreadyReplaced.newModifiable instanceof BasePart) {
        approximatesAccessories.remove(((BasePart) alreadyReplaced.newModifiable).id());
      }
    }

    if (approximatesAccessories.isEmpty()) {
      // Nothing to do here, there are no potential replacement.
      return;
    }

    // for each potential matches, try finding the best targets.
    for (final Accessory accessory : approximatesAccessories.values()) {
      // Each candidate gets its own copy of the free locations, which the finder is assumed to
      // read while it shrinks.
      final List<AssemblyLocation> availableTargets = new ArrayList(allAvailableLocations);
      // Find the best-matching target location
      final BestLocationCallable bestMatchFinder = new BestLocationCallable(accessory, availableTargets);
      AssemblyLocation chosenAssemblyLocation = (AssemblyLocation) bestMatchFinder.call();
      // try each targets if they are available.
      while (chosenAssemblyLocation != null) {
        // Check if part is compatible with instance and furniture
        // dependencies
        if (partsCreator.isPartAvailable(
            runtimeFurniture,
            PartToDisplay.fromId(
                Modifiable.ModifiableType.ACCESSORIES,
                PartInstance.from(
                    runtimeFurniture, accessoriesWithEmptyLocations, chosenAssemblyLocation),
                accessoriesWithEmptyLocations,
                accessory.id()))) {
          addAccessoryReplacement(
              outputAccessories,
              runtimeFurniture,
              accessoriesWithEmptyLocations,
              accessory,
              chosenAssemblyLocation);
          allAvailableLocations.remove(chosenAssemblyLocation);
          break;
        }

        // A rejected location is removed, so the loop always moves on.
        availableTargets.remove(chosenAssemblyLocation);
        chosenAssemblyLocation = (AssemblyLocation) bestMatchFinder.call();
      }
    }
  }
}
