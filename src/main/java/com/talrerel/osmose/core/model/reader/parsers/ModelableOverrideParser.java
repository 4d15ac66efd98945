/*
 * Reads the location and zone override lists from a furniture element and stores one
 * BaseTargetOverride per entry in the overrider's map. Location entries are keyed by ACCESSORIES
 * plus their accessorization_location_id, and zone entries by SHADES plus their zone_id. Texts are
 * translated with the configuration catalog's translation choice.
 */
package com.talrerel.osmose.core.model.reader.parsers;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.utils.translations.TranslationData;

import app.common.Pair2;
import app.common.StringUtils;
import app.common.json.Element;

import java.math.BigDecimal;

public final class ModelableOverrideParser {
  private ModelableOverrideParser() {}

  public static void loadModelableOverrides(
      final Configuration configuration, final TargetOverrider targetOverrider, final Element furnitureResult) {
    Catalog catalog = configuration.requireCatalog();
    Element locationOverridesResult = furnitureResult.findChild("modelable_location_overrides");
    // A missing location list is skipped, and the zone list below is still read.
    if (locationOverridesResult != null) for (Element modelableResult : locationOverridesResult.getArrayItems()) {
      TranslationData modelableTranslations = new TranslationData(catalog.translationChoice, modelableResult);
      BaseTargetOverride.BaseTargetOverrideTemp temp = new BaseTargetOverride.BaseTargetOverrideTemp();
      temp.name = modelableTranslations.asStringNonEmpty("name");
      temp.guidance = modelableTranslations.asStringNonEmpty("guidance");
      temp.configTarget = StringUtils.trimPipeSegments(modelableTranslations.asStringNonEmpty("config_target"));
      // The id comes from getLongChild, so an entry without one is keyed with a null id.
      targetOverrider.targetOverrides().put(
          new Pair2<>(
              Modifiable.ModifiableType.ACCESSORIES, modelableResult.getLongChild("accessorization_location_id")),
          new BaseTargetOverride(temp));
    }
    Element zoneOverridesResult = furnitureResult.findChild("modelable_zone_overrides");
    // Zone entries mirror the location entries and add a rotation increment.
    if (zoneOverridesResult != null) for (Element modelableResult : zoneOverridesResult.getArrayItems()) {
      TranslationData modelableTranslations = new TranslationData(catalog.translationChoice, modelableResult);
      BaseTargetOverride.BaseTargetOverrideTemp temp = new BaseTargetOverride.BaseTargetOverrideTemp();
      temp.name = modelableTranslations.asStringNonEmpty("name");
      temp.guidance = modelableTranslations.asStringNonEmpty("guidance");
      temp.configTarget = StringUtils.trimPipeSegments(modelableTranslations.asStringNonEmpty("config_target"));
      // A null result leaves the increment null; otherwise it is narrowed to float, so 22.5
      // becomes 22.5f.
      BigDecimal rotationIncrement = modelableTranslations.asBigDecimalNoZero("rotation_increment");
      temp.rotationIncrement = rotationIncrement == null ? null : rotationIncrement.floatValue();
      targetOverrider.targetOverrides().put(
          new Pair2<>(
              Modifiable.ModifiableType.SHADES, modelableResult.getLongChild("zone_id")),
          new BaseTargetOverride(temp));
    }
  }
}
