/*
 * Converts the location and zone arrays of a JSON element into targets on a modifiable object.
 * loadZonesAndLocations is the entry point: female locations become AssemblyLocation targets under
 * the accessory type, other locations become male locations kept only on accessories, and every
 * zone becomes a Zone target under the shade type. The location and zone builders copy flags from
 * a nested configuration element when it is present, and then let the creator decide the final
 * overridable flag.
 */
package com.talrerel.osmose.core.model.reader.parsers;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.AssemblyMaleLocation;
import com.talrerel.osmose.core.model.objects.server.AssemblyTags;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Zone;
import com.talrerel.osmose.core.model.reader.ConfigCreatorImpl;
import com.talrerel.osmose.core.model.utils.translations.TranslationData;

import app.common.StringUtils;
import app.common.json.Element;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public final class TargetParser {

  private TargetParser() {
  }

  /**
   * Builds a female location; conf must hold a catalog for the translations.
   */
  private static AssemblyLocation createLocationFromJson(
    final ConfigCreatorImpl confCreator,
    final Element locationElement,
    final Configuration conf
  ) {
    final Catalog catalog = conf.requireCatalog();
    final TranslationData jsonTranslations = new TranslationData(
      catalog.translationChoice,
      locationElement
    );

    final AssemblyLocation.LocationTempData tempData =
      new AssemblyLocation.LocationTempData();
    tempData.id = locationElement.getLongOrZero("id");
    tempData.name = jsonTranslations.asStringOrEmpty("name");
    tempData.guidance = jsonTranslations.asStringNonEmpty("guidance");
    tempData.zonesGuidance =
      jsonTranslations.asStringNonEmpty("zone_guidance");
    tempData.internalId = locationElement.getStringOrNull("internal_id");
    tempData.position = jsonTranslations.asLongOrZero("position");
    tempData.configTarget =
      StringUtils.trimPipeSegments(
        jsonTranslations.asStringNonEmpty("config_target")
      );

    // When the configuration child is found, its flags are copied. When it is null, the flags keep
    // the holder's defaults, because LocationTempData is not passed through initAsEmpty here.
    final Element overrideJArray =
      locationElement.getFirstChild("accessorization_assembly_configurations")
        .findChild(null);
    if (overrideJArray != null) {
      tempData.overridable = overrideJArray.getBooleanChild("override");
      tempData.filterable = overrideJArray.getBooleanChild("filterable");
      tempData.autoApplyEverywhere =
        overrideJArray.getBooleanChild("auto_apply_everywhere");
      tempData.autoAddOnTheme = overrideJArray.getBooleanChild("auto_add");
      tempData.removable = overrideJArray.getBooleanChild("deletable");
      tempData.rotatable = overrideJArray.getBooleanChild("rotatable");
      tempData.allowParentRotation =
        overrideJArray.getBooleanChild("follow_rotation");
      tempData.allowShadePanel =
        overrideJArray.getBooleanChild("allow_shade_panel");
    }

    tempData.tags = new AssemblyTags(
      locationElement.getFirstChild("tags").getValues()
    );

    tempData.catalog = catalog;
    // This must run after the flags above. The creator combines the id with the JSON override and
    // deletable values to give the final overridable flag, which replaces the value just read.
    tempData.overridable =
      confCreator.isLocationOverridable(
        tempData.id,
        tempData.overridable,
        tempData.removable
      );

    return new AssemblyLocation(tempData);
  }

  /**
   * Male locations keep only an id and tags, so no translations or catalog are needed.
   */
  private static AssemblyMaleLocation createMaleLocationFromJson(
    final Element locationElement
  ) {
    return new AssemblyMaleLocation(
      locationElement.getLongOrZero("id"),
      new AssemblyTags(locationElement.getFirstChild("tags").getValues())
    );
  }

  /**
   * Builds a zone target the same way as a female location, adding material ids and an optional
   * rotation increment.
   */
  private static Zone createZoneFromJson(
    final ConfigCreatorImpl confCreator,
    final Element zoneElement,
    final Configuration conf
  ) {
    final Catalog catalog = conf.requireCatalog();
    final TranslationData jsonTranslations = new TranslationData(
      catalog.translationChoice,
      zoneElement
    );
    final Zone.ZoneTempData tempData = new Zone.ZoneTempData();
    tempData.name = jsonTranslations.asStringOrEmpty("name");
    tempData.guidance = jsonTranslations.asStringNonEmpty("guidance");
    tempData.id = zoneElement.getLongOrZero("id");
    tempData.materialIds = zoneElement.getFirstChild("material_ids").getValues();
    tempData.position = jsonTranslations.asLongOrZero("position");
    tempData.configTarget =
      StringUtils.trimPipeSegments(
        jsonTranslations.asStringNonEmpty("config_target")
      );

    final Element overrideArray =
      zoneElement.getFirstChild("dressing_configurations").findChild(null);
    if (overrideArray != null) {
      tempData.filterable = overrideArray.getBooleanChild("filterable");
      tempData.overridable = overrideArray.getBooleanChild("override");
      tempData.autoApplyEverywhere =
        overrideArray.getBooleanChild("auto_apply_everywhere");
      tempData.autoAddOnTheme = overrideArray.getBooleanChild("auto_add");
      // The increment is read from the zone element through the translations, not from the
      // configuration child, yet only when that child exists. A null result stays null, and a
      // value such as 15 becomes 15.0f.
      final BigDecimal increment =
        jsonTranslations.asBigDecimalNoZero("rotation_increment");
      tempData.rotationIncrement =
        increment != null ? increment.floatValue() : null;
    }

    tempData.catalog = catalog;
    // As with locations, the creator gets the final say on overridable, given the zone id and the
    // JSON value.
    tempData.overridable =
      confCreator.isZoneOverridable(tempData.id, tempData.overridable);

    return new Zone(tempData);
  }

  /**
   * Used for accessories and for the structure. Locations are processed before zones, each into
   * its own target group keyed by target id.
   */
  public static void loadZonesAndLocations(
    final ConfigCreatorImpl confCreator,
    final Configuration conf,
    final Modifiable modifiable,
    final Element root
  ) {
    final List<Element> accessoryLocations = root.getFirstChild("accessorization_locations").getArrayItems();
    for (final Element targetJElement : accessoryLocations) {
      // Objects.equals tolerates a missing location_type, which falls into the male branch; only
      // the exact string female produces a female location.
      if (Objects.equals(targetJElement.getStringOrNull("location_type"), "female")) {
        final BaseTarget target = createLocationFromJson(confCreator, targetJElement, conf);
        modifiable.targets(Modifiable.ModifiableType.ACCESSORIES).put(target.id(), target);
      } else {
        final AssemblyMaleLocation target = createMaleLocationFromJson(targetJElement);
        // For any modifiable other than an Accessory, male locations are built and then discarded.
        if (modifiable instanceof Accessory) {
          ((Accessory) modifiable).getMaleLocations().add(target);
        }
      }
    }

    final List<Element> jsonZones = root.getFirstChild("zones").getArrayItems();
    for (final Element jsonZone : jsonZones) {
      final BaseTarget target = createZoneFromJson(confCreator, jsonZone, conf);
      modifiable.targets(Modifiable.ModifiableType.SHADES).put(target.id(), target);
    }
  }
}
