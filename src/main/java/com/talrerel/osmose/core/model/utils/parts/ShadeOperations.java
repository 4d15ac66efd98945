/*
 * Builds shade parts for furniture modifiables and spreads them to other zones.
 * defaultShadesInternal walks the shade zones of each accessory replacement. When the hierarchy is
 * recreated, it first reuses the old accessory's shades: one on the same zone, then one from a
 * zone sharing a config target. Any zone still unmatched gets the first creatable theme item on
 * it. shadesToAutoApplyFor copies one chosen shade to the other zones it auto-applies to. Both
 * public methods store every shade they return as a displayed part in the configuration they work
 * on.
 */
package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.BaseThemeInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.common.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShadeOperations {
  private ShadeOperations() {}

  /**
   * Adds a copy of the shade bound to partInstance when its own id is available in
   * targetConfiguration. Otherwise it tries the shade's config choices in the set's iteration
   * order and adds the first part createPart returns. A null choice set just means there is no
   * fallback. The return value tells whether anything was added, so callers can stop at the first
   * success.
   */
  private static boolean addShadeIfPossible(
      final PartsCreator partsCreator,
      final List<Shade> defaultShades,
      final Configuration targetConfiguration,
      final PartInstance partInstance,
      final Modifiable newModifiable,
      final Shade shade) {
    if (partsCreator.isPartAvailable(
        targetConfiguration,
        PartToDisplay.fromId(
            Modifiable.ModifiableType.SHADES, partInstance, newModifiable, shade.id()))) {
      defaultShades.add(shade.copy(partInstance));
      return true;
    }

    final Set<String> configChoices = shade.configChoices;
    if (configChoices != null) {
      for (final String configChoice : configChoices) {
        final Shade shadeForConfigChoice =
            (Shade) partsCreator.createPart(
                targetConfiguration,
                PartToDisplay.fromConfigChoice(
                    Modifiable.ModifiableType.SHADES, partInstance, newModifiable, configChoice));
        if (shadeForConfigChoice != null) {
          defaultShades.add(shadeForConfigChoice);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns an empty list, without touching the working copy, when the furniture's shade config is
   * not configurable.
   */
  public static List<Shade> defaultShadesInternal(final PartsUtils.DefaultPartsConfig config) {
    if (!config.workingCopy.furniture().shadeConfig().isConfigurable) {
      return new ArrayList<>();
    }
    // Both caches go to createShadeWithCache and live across every replacement in this call, so a
    // parent or theme item met again can reuse an earlier result.
    final Map<Long, Shade> shadesPerParent = new HashMap<>();
    final Map<String, Shade> shadesPerIntersectionStartWithConfig = new HashMap<>();
    final List<Shade> defaultShades = new ArrayList<>();
    for (final AccessoryReplacement accessoryReplacement : config.modifiables) {
      final Modifiable newModifiable = accessoryReplacement.newModifiable;
      final Accessory oldAccessory = accessoryReplacement.oldAccessory;
      final ArrayList<Zone> targetsLeftForShades =
          new ArrayList<>(
              accessoryReplacement.newModifiable.allTargets(Modifiable.ModifiableType.SHADES));

      // Unless overwriting is requested, this drops each zone that already carries a shade for the
      // new modifiable in the working copy, so that shade is left in place.
      if (!config.overwriteExistingShades) {
        final Iterator<Zone> zoneIterator = targetsLeftForShades.iterator();
        while (zoneIterator.hasNext()) {
          final Zone zone = zoneIterator.next();
          final Shade existingShade =
              config.workingCopy.shadeOnParentAndZone(newModifiable.idAsParent(), zone.id());
          if (existingShade != null) {
            zoneIterator.remove();
          }
        }
      }

      // Recreation needs an old accessory to copy from. For each zone it tries the same-zone shade
      // first, then a shade from a zone sharing a config target. A zone is removed once either
      // succeeds, which leaves only unmatched zones for the theme lookup below.
      if (config.recreateHierarchy && oldAccessory != null) {
        final Iterator<Zone> iterator = targetsLeftForShades.iterator();
        while (iterator.hasNext()) {
          final Zone zone = iterator.next();
          boolean foundMatch =
              replacementFromSameZone(
                  defaultShades,
                  config.originalConfig,
                  config.workingCopy,
                  newModifiable,
                  oldAccessory,
                  zone);

          if (!foundMatch) {
            foundMatch =
                replacementFromSameConfigTargetZone(
                    config.partsCreator,
                    defaultShades,
                    config.originalConfig,
                    config.workingCopy,
                    newModifiable,
                    oldAccessory,
                    zone);
          }
          if (foundMatch) {
            iterator.remove();
          }
        }
      }

      // Each remaining zone gets at most one shade. Theme items on the zone are tried in order,
      // and the foundShade check ends the outer loop once the inner one has succeeded.
      for (final Zone zone : targetsLeftForShades) {
        boolean foundShade = false;
        for (final BaseThemeInstance.ThemeItem intersection :
            config.workingCopy
                .themeInstance()
                .itemsOnTarget(
                    zone, accessoryReplacement.newModifiable.idAsParent())) {
          if (foundShade) {
            break;
          }
          final PartInstance partInstance =
              PartInstance.from(config.workingCopy, newModifiable, zone);
          final List<PartToDisplay> partsToDisplay = new ArrayList<>();

          // Config-choice candidates go before the item's own id, so a config-specific shade wins
          // over the generic one; an item with choices A and B is tried as A, B, then its id.
          if (intersection.itemConfigChoices != null) {
            for (final String configChoice : intersection.itemConfigChoices) {
              partsToDisplay.add(
                  PartToDisplay.fromConfigChoice(
                      Modifiable.ModifiableType.SHADES,
                      partInstance,
                      newModifiable,
                      configChoice));
            }
          }
          partsToDisplay.add(
              PartToDisplay.fromId(
                  Modifiable.ModifiableType.SHADES, partInstance, newModifiable, intersection.id()));
          for (final PartToDisplay partToDisplay : partsToDisplay) {
            final Shade shade =
                (Shade) PartsUtils.createShadeWithCache(
                    config.partsCreator,
                    config.workingCopy,
                    partToDisplay,
                    shadesPerParent,
                    shadesPerIntersectionStartWithConfig);

            if (shade != null) {
              defaultShades.add(shade);
              foundShade = true;
              break;
            }
          }
        }
      }
    }

    for (final Shade shade : defaultShades) {
      config.workingCopy.storeDisplayedPart(shade);
    }

    return defaultShades;
  }

  /**
   * Looks in targetConfiguration for a shade of the old accessory whose zone shares at least one
   * config target with targetZone, as seen in outdatedConfiguration. It adds the first such shade
   * that addShadeIfPossible accepts. defaultShadesInternal passes the original configuration as
   * targetConfiguration and the working copy as outdatedConfiguration, so availability and the new
   * part instance are judged against the working copy.
   */
  private static boolean replacementFromSameConfigTargetZone(
      final PartsCreator partsCreator,
      final List<Shade> defaultShades,
      final Configuration targetConfiguration,
      final Configuration outdatedConfiguration,
      final Modifiable newModifiable,
      final Accessory oldAccessory,
      final Zone targetZone) {
    final Set<String> newZoneConfigTargets =
        targetZone.configTargets(
            outdatedConfiguration,
            newModifiable instanceof FurniturePart ? (Accessory) newModifiable : null);
    // A zone without config targets cannot be matched this way.
    if (newZoneConfigTargets == null) {
      return false;
    }
    for (final Shade shadeOnParent : targetConfiguration.shadesOnParent(
        oldAccessory.idAsParent()
    )) {
      final BaseTarget shadeZoneParent = (Zone) shadeOnParent.parentTarget();
      // A shade with no parent zone has no config targets to compare, so it is skipped.
      if (shadeZoneParent == null) {
        continue;
      }
      final Set<String> shadeZoneParentZoneConfigTargets =
          shadeZoneParent.configTargets(targetConfiguration, oldAccessory);
      if (!CommonUtils.containsAny(
          newZoneConfigTargets, shadeZoneParentZoneConfigTargets)) {
        continue;
      }
      if (addShadeIfPossible(
          partsCreator,
          defaultShades,
          outdatedConfiguration,
          PartInstance.from(outdatedConfiguration, newModifiable, targetZone),
          newModifiable,
          shadeOnParent)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Copies the old accessory's shade on this same zone, if targetConfiguration has one, onto the
   * new modifiable. Unlike the config-target route, no availability check is made.
   */
  private static boolean replacementFromSameZone(
      final List<Shade> defaultShades,
      final Configuration targetConfiguration,
      final Configuration outdatedConfiguration,
      final Modifiable newModifiable,
      final Accessory oldAccessory,
      final Zone targetZone) {

    final Shade existingShade =
        targetConfiguration.shadeOnParentAndZone(oldAccessory.idAsParent(), targetZone.id());
    if (existingShade != null) {
      addShade(
          defaultShades, outdatedConfiguration, newModifiable, existingShade, targetZone);
      return true;
    }
    return false;
  }

  private static void addShade(
      final List<Shade> defaultShades,
      final Configuration configuration,
      final Modifiable newModifiable,
      final Shade existingShade,
      final Zone zone) {
    defaultShades.add(
        existingShade.copy(
            PartInstance.from(configuration, newModifiable, zone)));
  }

  /**
   * Re apply shades depending on autoApplyEverywhere and update this presentation configuration
   * with the new shades (storeDisplayedPart(shade)).
   *
   * @param configuration shade should be attached to the present configuration items
   * @param shade will update all the other shades with the same `auto apply` option
   * @return the shades applied automatically
   */
  public static List<Shade> shadesToAutoApplyFor(
      final PartsCreator partsCreator,
      final Configuration allConfigurations,
      final Configuration configuration,
      final Shade shade,
      final AutoApplyMode mode) {
    // The chosen shade is stored first, whether or not auto-apply runs.
    configuration.storeDisplayedPart(shade);
    final List<Shade> autoAppliedShades = new ArrayList<>();
    final Zone existingZone = (Zone) shade.parentTarget();
    // Nothing spreads when the shade has no parent zone or the mode rejects the zone's
    // auto-apply-everywhere setting; the returned list is then empty.
    if (existingZone != null && mode.autoApplies(existingZone.autoApplyEverywhere())) {
      final long originParentId = shade.relationship().location().parentId;
      final Modifiable originParentModifiable = shade.parentModifiable();
      final Set<String> sameShadeParentConfigTargets =
          existingZone.configTargets(
              configuration,
              originParentModifiable instanceof Accessory ? (Accessory) originParentModifiable : null);
      for (final Modifiable modifiable : configuration.allModifiables()) {
        for (final Zone zone : modifiable.<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
          // Skips the zone the shade came from on its own parent, so the origin shade is never
          // duplicated or returned.
          if (zone.id() == existingZone.id()
              && originParentId == modifiable.idAsParent()) {
            continue;
          }
          // The same zone on another modifiable gets a direct copy. Any other zone gets the shade
          // only if it shares a config target with the origin zone and addShadeIfPossible finds
          // the shade, or one of its config choices, available there.
          if (zone.id() == existingZone.id()) {
            addShade(autoAppliedShades, configuration, modifiable, shade, zone);
          } else {
            final Set<String> zoneConfigTargets =
                zone.configTargets(
                    configuration,
                    modifiable instanceof Accessory ? (Accessory) modifiable : null);
            if (CommonUtils.containsAny(
                sameShadeParentConfigTargets, zoneConfigTargets)) {
              addShadeIfPossible(
                  partsCreator,
                  autoAppliedShades,
                  configuration,
                  PartInstance.from(configuration, modifiable, zone),
                  modifiable,
                  shade);
            }
          }
        }
      }
    }

    for (final Shade autoAppliedShade : autoAppliedShades) {
      configuration.storeDisplayedPart(autoAppliedShade);
    }
    return autoAppliedShades;
  }
}
